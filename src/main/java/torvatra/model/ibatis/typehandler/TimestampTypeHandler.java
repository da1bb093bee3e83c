package torvatra.model.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.util.Date;

import torvatra.util.TimestampConverter;

/**
 * Handles the mapping of the property handler used by the query handler to convert
 * the iBatis type to a server unique type.
 * 
 */
public class TimestampTypeHandler implements TypeHandlerCallback {

  @Override
  public Object getResult(ResultGetter getter) throws SQLException {
    if (getter == null) {
      return null;
    }
    // The column timestamp is passed through the shared TimestampConverter on every read.
    return TimestampConverter.getInstance().convert(getter.getTimestamp());
  }

  @Override
  public void setParameter(ParameterSetter setter, Object value) throws SQLException {
    if (setter == null) {
      return;
    }
    if (value == null) {
      // A null value binds a null timestamp rather than skipping the parameter.
      setter.setTimestamp(null);
      return;
    }
    // The converter receives true here, while DateTimeTypeHandler passes false for the same call.
    setter.setTimestamp(TimestampConverter.getInstance().convert((Date)value, true));
  }

  @Override
  public Object valueOf(String datetime) {
    // Literal strings from the mapping are parsed by the same converter used for parameters.
    return TimestampConverter.getInstance().convert(datetime);
  }
}
