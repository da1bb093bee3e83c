/*
 * Maps CLOB columns to Strings for iBatis: reads copy the whole clob into a String, writes pass
 * the String as a character stream, and null maps to SQL NULL both ways.
 */
package torvatra.model.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Clob type handler.
 * 
 */
public class ClobTypeHandler implements TypeHandlerCallback {

  @Override
  public Object getResult(ResultGetter getter) throws SQLException {
    String returnValue = null;
    
    if (getter == null) {
      return returnValue;
    }
    
    Clob clob = getter.getClob();
    if (!getter.wasNull()) {
      // Clob positions start at 1, so offset 1 with the full length reads all characters.
      returnValue = clob.getSubString(1, (int)(clob.length()));
    }
    return returnValue;
  }

  @Override
  public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
    if (parameter != null) {
      // A non-String parameter fails here with a ClassCastException.
      String s = (String)parameter;
      StringReader reader = new StringReader(s);
      setter.setCharacterStream(reader, s.length());
    }
    else {
      setter.setNull(Types.CLOB);
    }
  }

  @Override
  public Object valueOf(String s) {
    return s;
  }
}
