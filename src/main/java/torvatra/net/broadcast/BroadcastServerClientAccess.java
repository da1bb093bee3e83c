package torvatra.net.broadcast;

import java.io.Serializable;
import java.util.Date;

import torvatra.util.statistic.StatisticCounter;

/**
 * The accesses of one client which answered the requests of a {@link BroadcastCommunicator}.
 */
public class BroadcastServerClientAccess implements Serializable {
  /**
   * Fixed so serialized instances stay readable after compatible changes to this class.
   */
  private static final long serialVersionUID = 3650226713848036412L;

  /** The number of answers. */
  private long              accessCounter;

  /** The time of the last answer. */
  private Date              lastAccess;

  /** The latencies (milliseconds between request and answer). */
  private StatisticCounter  latencyStatistic;

  /**
   * Constructor.
   */
  public BroadcastServerClientAccess() {
    accessCounter = 0;
    // Stays null until the first answer, so getLastAccess returns null for a client that never
    // answered.
    lastAccess = null;
    latencyStatistic = new StatisticCounter();
  }

  /**
   * Records an answer.
   * 
   * @param accessTime the time the answer was received
   * @param latency the milliseconds between request and answer
   */
  public synchronized void access(Date accessTime, long latency) {
    // All three updates run under one lock, so a reader never sees a count without its matching
    // last access.
    accessCounter++;
    lastAccess = accessTime;
    latencyStatistic.add(latency);
  }

  /**
   * Returns the number of answers.
   * 
   * @return the number of answers
   */
  public synchronized long getAccessCounter() {
    return accessCounter;
  }

  /**
   * Returns the time of the last answer.
   * 
   * @return the time of the last answer
   */
  public synchronized Date getLastAccess() {
    return lastAccess;
  }

  /**
   * Returns the latencies in milliseconds.
   * 
   * @return the latency statistic
   */
  public StatisticCounter getLatencyStatistic() {
    return latencyStatistic;
  }
}
