/*
 * Converts between BLOB columns and ByteArray values for iBatis: reads copy the whole blob into a
 * ByteArray, writes stream a ByteArray or raw byte[] parameter, and null maps to SQL NULL both
 * ways.
 */
package torvatra.model.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Types;

import torvatra.util.ByteArray;

/**
 * Blob type handler.
 * 
 */
public class BlobTypeHandler implements TypeHandlerCallback {

  @Override
  public Object getResult(ResultGetter getter) throws SQLException {
    ByteArray returnValue = null;
    
    if (getter == null) {
      return returnValue;
    }
    
    Blob blob = getter.getBlob();
    // wasNull is only meaningful after the getBlob read, so it must follow it.
    if (!getter.wasNull()) {
      // Blob positions start at 1, so offset 1 with the full length reads every byte.
      returnValue = new ByteArray(blob.getBytes(1, (int)blob.length()));
    }
    return returnValue;
  }

  @Override
  public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
    if (parameter != null) {
      byte[] bytes = null;
      if (parameter instanceof ByteArray) {
        bytes = ((ByteArray)parameter).toBytes();
      }
      else {
        // Any other non-null type fails here with a ClassCastException.
        bytes = (byte[])parameter;
      }
      
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      setter.setBinaryStream(bis, bytes.length);
    }
    else {
      setter.setNull(Types.BLOB);
    }
  }

  @Override
  public Object valueOf(String s) {
    return s;
  }
}
