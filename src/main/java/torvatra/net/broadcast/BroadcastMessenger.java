/*
 * Runs an interactive console chat over network broadcast, built around one shared
 * BroadcastCommunicator that both the console thread and the receive callback use. The main method
 * prepends fixed starter arguments and hands control to GenericApplicationStarter. Then
 * executeCalls registers this object as the message handler, starts the listener, announces itself
 * and opens the console. Console commands either change the communicator's settings (address,
 * port, filters, RSA keys) or print per-client and traffic statistics. Incoming messages reach
 * receiveMessage, which prints them with markers for secure sending and failed signature checks,
 * then redraws the prompt.
 */
package torvatra.net.broadcast;

import java.net.InetAddress;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.parser.ParameterParser;
import torvatra.security.cert.PKIUtil;
import torvatra.util.ByteArray;
import torvatra.util.DateHelper;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.application.AbstractConsoleApplication;
import torvatra.util.application.GenericApplicationStarter;
import torvatra.util.memory.MemoryUtil;
import torvatra.util.statistic.StatisticCounter;

/**
 * Broadcast Messenger.
 */
public class BroadcastMessenger extends AbstractConsoleApplication implements IBroadcastMessageHandler {

  /** the logger. */
  private static final Logger log = Logger.getLogger(BroadcastMessenger.class);
  
  /** the broadcast communicator. */
  private BroadcastCommunicator broadcastCommunicator = new BroadcastCommunicator();
  
  /** key utility. */
  private PKIUtil pkiUtil = new PKIUtil();
  
  /** date formatter for output. */
  private SimpleDateFormat formatter =  new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
  
  /**
   * Main application entry.
   * 
   * @param args arguments.
   */
  public static void main(String args[]) {

    // The fixed pair names this class as the application type and gives the configuration file
    // path; the caller's own arguments are appended after them.
    ArrayList<String> baseArray = new ArrayList<String>(Arrays.asList(new String[] { "-type", BroadcastMessenger.class.getName(), "-torvatraConfig", "bin/genericapplicaion-torvatra.properties" }));
    baseArray.addAll(Arrays.asList(args));
    String[] concatenated = baseArray.toArray(new String[baseArray.size()]);
    
    GenericApplicationStarter.main(concatenated);
  }
  
  /**
   * @see torvatra.util.application.AbstractConsoleApplication#executeCalls(java.util.List, torvatra.parser.ParameterParser)
   */
  protected void executeCalls(List<ParameterExecutionHolder> parameterCalls, ParameterParser parser) throws Exception {

    // The superclass call runs only when arguments were given; initParameters registers no
    // parameters, so this list is empty here.
    if (parser.hasParameters()) {
      super.executeCalls(parameterCalls, parser);
    }

    // The handler is registered before the listener starts, and the listener starts before the
    // greeting is sent, so every message received from that point on is passed to receiveMessage.
    broadcastCommunicator.addMessageHandler(this);
    broadcastCommunicator.startListener();
    broadcastCommunicator.send("new connected");

    // The console starts only after communication is fully set up, so the first command can
    // already send.
    startConsole();
  }

  /**
   * @see torvatra.util.application.AbstractConsoleApplication#echoPrompt()
   */
  protected void echoPrompt() {
    
    logToConsole("[" + DateHelper.getInstance().toDateString(new Date(), "-") + "] #>", false);
  }

  /**
   * @see torvatra.util.application.AbstractConsoleApplication#getAdditionalVersionText()
   */
  protected String getAdditionalVersionText() {
    return "The broadcast messanger.";
  }
  
  /**
   * @see torvatra.util.application.AbstractConsoleApplication#getLogger()
   */
  protected Logger getLogger() {
    return log;
  }
  
  /**
   * @see torvatra.util.application.AbstractConsoleApplication#handleConsoleCommand(java.lang.String)
   */
  protected boolean handleConsoleCommand(String command) {

    // A return of true ends the console (only the exit aliases do that); every other path,
    // including empty input and help, returns false and keeps it running.
    if (command == null || command.length() == 0) {
      return false;
    }
    if ("h".equals(command) || "help".equals(command)) {
      String msg = "\nHelp:\n";
      msg += "    settings commands:\n";
      msg += "      send <msg>               send a message\n";
      msg += "      address <param>          sets the broadcast address\n";
      msg += "      port <param>             sets the broadcast port\n";
      msg += "      user <param>             sets the user name filter\n";
      msg += "      env <param>              sets the environment filter\n";
      msg += "      app <param>              sets the application filter\n";
      msg += "\n";
      msg += "    certificate commands:\n";
      msg += "      cryptprivatekey <param>  sets the cryption private key\n";
      msg += "      cryptpublickey <param>   sets the cryption public key\n";
      msg += "      signprivatekey <param>   sets the signature private key\n";
      msg += "      signpublickey <param>    sets the signature public key\n";
      msg += "\n";
      msg += "    clients                    gets the answered clients\n";
      msg += "    stat                       gets some statistic\n";
      msg += "    exit                       exit the application\n";
      msg += "    help                       the help\n";
      logToConsole(msg, true);

      return false;
    } else if ("exit".equals(command) || "quit".equals(command) || "q".equals(command) || "e".equals(command)) {
      return true;
      
    } else {
      // The command is split at the first space only, so "send hello world" gives action "send"
      // and param "hello world". Without a space, for example "stat", the whole input is the
      // action and param stays "". A leading space gives idx 0, so the whole input becomes the
      // action and is reported as invalid.
      int idx = command.indexOf(' ');
      String action = "";
      String param = "";
      
      if (idx > 0) {
        action = command.substring(0, idx);
        param = command.substring(idx+1);
      } else {
        action = command;
      }

      // Any failure inside a command, such as NumberFormatException for "port abc" or an
      // unresolvable address, is shown as an invalid command and the console keeps running.
      try {
        if ("address".equals(action)) {
          broadcastCommunicator.setBroadcastAddress(InetAddress.getByName(param));
          
        } else if ("port".equals(action)) {
          broadcastCommunicator.setBroadcastPort(Integer.parseInt(param));
          
        } else if ("send".equals(action)) {
          broadcastCommunicator.send(param);

        } else if ("user".equals(action)) {
          broadcastCommunicator.setUsernameFilter(param);
          
        } else if ("env".equals(action)) {
          broadcastCommunicator.setEnvironmentFilter(param);
          
        } else if ("app".equals(action)) {
          broadcastCommunicator.setApplicationFilter(param);
          
        } else if ("cryptprivatekey".equals(action)) {
          // The key parameter text is turned into an RSA key by PKIUtil; a bad key fails in the
          // catch below and leaves the previous key set.
          broadcastCommunicator.setCryptionPrivateKey(pkiUtil.getRSAPrivateKey(new ByteArray(param)));
          
        } else if ("cryptpublickey".equals(action)) {
          broadcastCommunicator.setCryptionPublicKey(pkiUtil.getRSAPublicKey(new ByteArray(param)));
          
        } else if ("signprivatekey".equals(action)) {
          broadcastCommunicator.setSignaturePrivateKey(pkiUtil.getRSAPrivateKey(new ByteArray(param)));
          
        } else if ("signpublickey".equals(action)) {
          // Signature public keys are added, not replaced, so repeated calls build up the list
          // that receiveMessage checks for emptiness.
          broadcastCommunicator.addSignaturePublicKey(pkiUtil.getRSAPublicKey(new ByteArray(param)));
          
        } else if ("clients".equals(action)) {
          
          Set<String> clientAddressSet = broadcastCommunicator.getClientAddresssSet();
          if (clientAddressSet == null || clientAddressSet.isEmpty()) {
            logToConsole("No connected clients.", true);
          } else {
            String msg = "";
            for(String address : clientAddressSet) {
              if (!msg.isEmpty()) {
                msg += "\n";
              }
              // Each line shows the access counter, the address, the last access time and the
              // latency statistic of that client.
              BroadcastServerClientAccess b = broadcastCommunicator.getClientInformation(address);
              msg += "  " + b.getAccessCounter() + "\t" + address + ", " + formatter.format(b.getLastAccess()) + ": " + prepareStatistic(b.getLatencyStatistic());
            }
            logToConsole("Connected clients: \n" + msg, true);
          }
          
        } else if ("stat".equals(action)) {
         
          StatisticCounter sendStatistic = broadcastCommunicator.getSendStatistic();
          StatisticCounter receiveStatistic = broadcastCommunicator.getReceiveStatistic();
          // The total received packet counter is read on its own and printed next to the receive
          // statistic.
          long totalReceivedPacketCounter = broadcastCommunicator.getTotalReceivedPacketCounter();
          logToConsole("Communication statistic:\n  send: " + prepareStatistic(sendStatistic) + 
                                            "\n  receive: " + prepareStatistic(receiveStatistic) +
                                            ", total received " + totalReceivedPacketCounter, true); 

        } else {
          echoInvalidCommand(command);
        }
      } catch (Exception e) {
        echoInvalidCommand("Could not execute '" + command + "', error: " + e.getMessage());
      }
    }
    
    return false;
  }

  
  /**
   * Inits the valid parameter.
   * 
   * @return the valid parameter as list.
   */
  protected List<ParameterExecutionHolder> initParameters() {

    // No command line parameters are defined, so parser.hasParameters decides alone whether the
    // superclass handles anything.
    List<ParameterExecutionHolder> list = new ArrayList<ParameterExecutionHolder>();
    
    return list;
  }
  
  /**
   * @see torvatra.net.broadcast.IBroadcastMessageHandler#receiveMessage(long, boolean, java.util.Date, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String, java.lang.String, java.lang.String, java.security.PublicKey, boolean)
   */
  @Override
  public void receiveMessage(long messageCounter, boolean requestDirection, Date timestamp, String ipAddress, String hostname, String username, String environmentContext, String applicationContext, boolean sendedSecure, String messageId, String message, String messageHash, PublicKey signaturePublicKey, boolean isValidSigned) {

    // "*" marks a message sent secure. The signature remark is added only when at least one
    // signature public key is set, so an unsigned message is not flagged when verification is not
    // configured.
    String secureSign = "";
    if (sendedSecure) {
      secureSign = "*";
    }
    if (!isValidSigned && !broadcastCommunicator.getSignaturePublicKeyList().isEmpty()) {
      secureSign += "(invalid signature)";
    }
    
    log.debug("Received message: " + message);
    // The leading newline moves the output below a prompt that may already be printed; the prompt
    // is shown again afterwards so typing can go on.
    logToConsole("\n[" + DateHelper.getInstance().toDateString(new Date(), "-") + "] " + hostname + "(" + ipAddress + ") " + secureSign + ">" + message, true);
    echoPrompt();
  }

  protected String prepareStatistic(StatisticCounter statisticCounter) {

    // Each double value is cut to a long before formatting, so an average of 1536.7 is printed as
    // 1536 bytes in the MemoryUtil format; the count is printed as it is.
    String stat = "avg: " + MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(statisticCounter.getAverage()).longValue()) + 
      ", min: " + MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(statisticCounter.getMinValue()).longValue()) +
      ", max: " + MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(statisticCounter.getMaxValue()).longValue()) + 
      ", cnt: " + statisticCounter.getCounter();
    
    return stat;
  }
}
