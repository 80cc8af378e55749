package melrofen.util;

import java.util.Hashtable;

/**
 * Numbered locks: getVlock waits until lock id is free and takes it with the caller's token,
 * rmVlock releases it when given the same token.
 */
public class Plock
{
  /**
   * Lock id (Integer) to the token array of its holder.
   */
  Hashtable held = new Hashtable();

  public synchronized void getVlock(int id, long[] token)
  {
    Integer k = Integer.valueOf(id);
    boolean interrupted = false;
    // Checked again after every wake, because notifyAll wakes all waiters and only one can take
    // the lock. An interrupt does not end the wait; it is set again once the lock is taken.
    while (held.containsKey(k)) {
      try {
        wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    token[0] = Thread.currentThread().getId();
    token[1] = System.currentTimeMillis();
    held.put(k, token);
  }

  public synchronized void rmVlock(int id, long[] token)
  {
    Integer k = Integer.valueOf(id);
    // Compared by identity: only the array given to getVlock releases the lock, not an equal copy.
    if (held.get(k) == token) {
      held.remove(k);
      notifyAll();
    }
  }
}
