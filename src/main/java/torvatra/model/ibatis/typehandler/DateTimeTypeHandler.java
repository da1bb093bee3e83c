package torvatra.model.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;

import java.sql.SQLException;
import java.util.Date;

import torvatra.util.TimestampConverter;

/**
 * Handles the mapping of the property handler used by the query handler to convert
 * the iBatis type to a server unique type.
 * 
 */
public class DateTimeTypeHandler extends TimestampTypeHandler {
  
  @Override
  public void setParameter(ParameterSetter setter, Object value) throws SQLException {
    if (setter == null) {
      return;
    }
    if (value == null) {
      setter.setTimestamp(null);
      return;
    }
    // This is the only difference from TimestampTypeHandler: here the converter receives false
    // where the parent passes true.
    setter.setTimestamp(TimestampConverter.getInstance().convert((Date)value, false));
  }
}
