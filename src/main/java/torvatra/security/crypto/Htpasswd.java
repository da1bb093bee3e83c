package torvatra.security.crypto;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.LineParser;
import torvatra.parser.ParameterParser;
import torvatra.resource.FileAccess;
import torvatra.resource.FileCacheManager;
import torvatra.resource.FileManager;
import torvatra.resource.ResourceManager;
import torvatra.util.ByteArray;
import torvatra.util.NaturalOrderMap;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.RandomGenerator;
import torvatra.util.application.AbstractApplication;

/**
 * Crypts the password.
 * Start syntax: <i> Htpasswd [-f <filename>] [<userPasswordList>]</i>
 */
public class Htpasswd extends AbstractApplication
{
   /** Here is the list of valid charaters */
   private final static char[] validCharacters = RandomGenerator.validNumberLetterCharacters;
   
   /** The -f attribute */
   private final static String FILENAME = "-f";
   
   /** The log object */
   private static Logger log = Logger.getLogger(Htpasswd.class);

   /** The filename to write */
   private String filename;
   
   /**
    * Crypts a password.
    * @param password the password to crypt
    * @return the encrypted password.
    */
   public static String cryptPassword(String password)
   {
      // A fresh two-character salt is drawn on each call, so the same password gives a different
      // result each time. verifyPassword takes the salt from the first two characters of the
      // stored value.
      String salt = RandomGenerator.getInstance().getRandomString(2, validCharacters);
      return JCrypt.crypt(salt, password);
   }
   
   /**
    * Verifies a password.
    * @param password the password
    * @param encodedPassword the encoded password.
    * @return true if the password matches the encoded one.
    */
   public static boolean verifyPassword(String password, String encodedPassword)
   {
      // An empty or null password matches only an empty or null encoded value, and a non-empty one
      // never matches an empty encoded value.
      if (password == null || password.length() == 0)
      {
         if (encodedPassword == null || encodedPassword.length() == 0)
         {
            return true;
         }
         return false; // enteres password null but encoded password, so we cannot check the password.
      }
      if (encodedPassword == null || encodedPassword.length() == 0)
      {
         return false; // password exist but entered password, so we cannot check the password.
      }
      // The salt is read back from the first two characters, so an encoded value shorter than two
      // characters throws here.
      String salt = encodedPassword.substring(0, 2);
      String cryptedPwd = JCrypt.crypt(salt, password);
      return encodedPassword.equals(cryptedPwd);
   }
   
   /**
    * Reads the contens of a file.
    * @param filename the filename.
    * @return the map with all users as key and the passwords as values.
    * @throws FileNotFoundException
    *          if the file is not found
    * @throws IOException
    *          if something happen during the file read operation
    */
   public static Map<String, String> readPasswordFile(String filename) throws FileNotFoundException, IOException
   {
   	Map<String, String> result = new NaturalOrderMap<String, String>();
   	// get a filename that really exists...
   	String mappedName = ResourceManager.getInstance().getMappedResourceName(filename);
   	if (!FileAccess.getInstance().existReadableFile(mappedName)) throw new FileNotFoundException("Could not read file '" + mappedName + "'!");
   		
   	// file exists, parse the file...
      FileManager fileManager = new FileCacheManager();
      // Passing the file content as a ByteArray means it is read through the file cache rather
      // than straight from disk.
      LineParser parser = new LineParser(true, true, true);
      
      parser.init((ByteArray)fileManager.getFile(mappedName));
      
      while (!parser.isEOL())
      {
         String line =  parser.readLine().toString();
         if (line.length() > 0)
         {
         	// Splits at the first colon, so any further colons stay in the password. Every
         	// non-empty line must contain a colon, or the substring call throws.
         	int idx = line.indexOf(':');
            // the format is: <username>:<encrypted password>
         	String userName = line.substring(0, idx);
         	String password = line.substring(idx + 1);
            
         	// A user listed twice keeps the password from the later line.
         	result.put(userName, password);
         }
      }
      
   	return result;
   }
   
   /**
    * Write the passwords into the given file.
    * @param filename the filename
    * @param userPasswords the map with the users and passwords.
    * @throws FileNotFoundException
    *          if the file is not found
    * @throws IOException
    *          if something happen during the file read operation
    */
   public static void writePasswordFile(String filename, Map userPasswords) throws FileNotFoundException, IOException
   {
      ByteArray output = new ByteArray();
      boolean firstEntry = true;
      for (Iterator it = userPasswords.keySet().iterator(); it.hasNext();)
      {
         String user = (String)it.next();
         String password = (String)userPasswords.get(user);
         // Lines are joined with a single line feed (byte 10) and the file has no trailing
         // newline. An empty map writes empty content.
         if (!firstEntry)
         {
            // line seperator, except for the first line (avoid a trailing new line char).
            output.append((byte)10);
         }
         else
         {
            firstEntry = false;
         }
         // The password is written as given, so callers must pass already encrypted values.
         output.append(new String(user + ":" + password));
      }
      
      // write the file...
      String mappedName = ResourceManager.getInstance().getMappedResourceName(filename);
      FileManager fileManager = new FileCacheManager();
      fileManager.putFile(mappedName, output);
   }

   /**
    * Sets the filename.
    * @param filename the filename
    */
   public void setFilename(String filename)
   {
      this.filename = filename;
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   protected void executeCalls(List<ParameterExecutionHolder> parameterHolders, ParameterParser parameterParser) throws Exception
   {
      // execute the calls...
      super.executeCalls(parameterHolders, parameterParser);
      
      // check the rest of the called paramters (if nothing was given, the given file is shown).
      List rest = parameterParser.getRestParameters();
      // super.executeCalls runs first, so -f has already set the filename before the rest
      // parameters pick either write or view.
      if (rest != null && !rest.isEmpty())
      {
         // write it...
         wrietFile(rest);
      }
      else
      {
         viewFile();
      }
   }
    
   /**
    * Writes the content into the filen.
    * @param rest the list of username:password.
    * @throws FileNotFoundException
    *          if something is not correct
    * @throws IOException
    *          if something is not correct
    */
   private void wrietFile(List rest) throws FileNotFoundException, IOException
   {
      Map<String, String> result = new NaturalOrderMap<String, String>();
      for (Iterator it = rest.iterator(); it.hasNext();)
      {
         String entry = (String)it.next();
         if (entry != null && entry.length() > 0)
         {
            // Splits at the first colon, so "bob:a:b" gives user "bob" with password "a:b". An
            // entry without a colon is only reported and then skipped.
            int idx = entry.indexOf(':');
            // the format is: <username>:<password>
            if (idx >= 0 && idx < entry.length())
            {
               String username = entry.substring(0, idx);
               String password = entry.substring(idx+1);               
               // Only the encrypted form is kept, so the console listing below shows hashes, not
               // the plain passwords.
               String pwd = cryptPassword(password); 
               // A user given twice keeps the later password.
               result.put(username, pwd);
            }
            else
            {
               logToConsole("Invalid user " + entry + " without password!", true);
            }
         }
      }
      
      // Without -f nothing is written; the result is only printed.
      if (this.filename != null)
      {
         logToConsole("Write to the file " + filename + "...", true);
         writePasswordFile(this.filename, result);
      }
    
      viewContent(this.filename, result);
   }

   /**
    * Reads the content from the file. Read only.
    * @throws FileNotFoundException
    *          if the file was not found
    * @throws IOException
    *          if some error happend reading the file
    */
   private void viewFile() throws FileNotFoundException, IOException
   {
      if (this.filename != null)
      {
         logToConsole("Read the file " + filename + "...", true);
         
         Map passwords = readPasswordFile(this.filename);
         viewContent(this.filename, passwords);
      }
      else
      {
         // no filename was given.
         printHelp(false);
      }
   }

   /**
    * Print the content of the given map. Mainly for console outputs.
    * @param fileName the file name (only used for human readable output like a header).
    * @param passwords the map with the users:passwords
    */
   private void viewContent(String fileName, Map passwords)
   {
      StringBuilder buffer = new StringBuilder();
      if (fileName != null)
      {
         buffer.append("File " + fileName + " contains the folloing data: ");
      }
      for (Iterator it = passwords.keySet().iterator(); it.hasNext();)
      {
         String user = (String)it.next();
         
         // With no header, the first entry gets no leading line break. After that, each entry goes
         // on its own line.
         if (buffer.length() > 0)
         {
            buffer.append("\r\n");
         }
         buffer.append(user + ":" + passwords.get(user));
      }
      
      logToConsole(buffer.toString(), true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected List<ParameterExecutionHolder> initParameters()
   {
      List<ParameterExecutionHolder> list = new ArrayList<ParameterExecutionHolder>();
      // add some defaults
      list.add(new ParameterExecutionHolder(FILENAME, this, "setFilename", null, "Sets the file"));
      return list;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected Logger getLogger()
   {
      return log;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public LogInformation getLogInformation()
   {
      return null;
   }
}
