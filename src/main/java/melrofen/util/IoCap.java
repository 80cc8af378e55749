/*
 * Redirects System.out or System.err into dated log files and rolls to a new file when the date
 * stamp changes. startOutByteArray hands an OutTask to an Mt; the task opens the first log, swaps
 * in the system stream, then every 300 ms flushes it and calls checkOut. checkOut, on a timer,
 * opens a file for the current stamp if none exists and keeps the shared vdata list bounded.
 * stopOut restores the saved streams and closes the redirected ones, once.
 */
package melrofen.util;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

public class IoCap {

	Mt mt = null;
	boolean runmt = false;
	boolean done = false;
	public boolean stop = false;
	boolean run = true;
	boolean output = true;
	String time = "yyMMdd";
	long last = 0;
	/**
	 * 45 minutes (2,700,000 ms) between rollover checks; hourly mode waits 9 minutes (540,000 ms),
	 * so a new stamp is picked up within that delay.
	 */
	long normalWait = 1*45*60*1000;
	long hourlyWait = 9*60*1000;
	long wait = normalWait;
	String stdout = null;
	ArrayFileOutputStream aout = null;
	/**
	 * Original System.out, saved so stopOut can restore it; serr does the same for System.err.
	 */
	PrintStream sout = null;
	PStream pout = null;
	String stderr = null;
	ArrayFileOutputStream aerr = null;
	PrintStream serr = null;
	PStream perr = null;
	melrofen.util.Util iUtil = new melrofen.util.Util();

	/**
	 * Synchronized with stopOut, so a rollover and a shutdown never run at once on the same
	 * instance.
	 */
	public synchronized void checkOut(Vector vdata){
		long now = System.currentTimeMillis();
		if((now - last) > wait){
			last = now;
			if(stderr != null){
				try {
					//change to new file on timer
					String date = (new EdiMbg()).getDate(time);
                    // If a file for the current stamp already exists, no roll is due and nothing
                    // changes until the stamp moves on.
                    if (!(new File(stderr + "_" + date + ".log")).isFile()) {
						ArrayFileOutputStream errx = new ArrayFileOutputStream(stderr + "_" + date + ".log", vdata);
						PStream perrx = new PStream(errx);
						// The new stream is installed before the old one is flushed and closed, so
						// System.err already points at the new file when the old one closes.
						System.setErr(perrx);
						perr.flush();
						perr.close();
						aerr.close();
						Thread.sleep(30);
						perr = perrx;
						aerr = errx;
						errx = null;
						perrx = null;
					}
				} catch(Exception e1){
				}
			}
			if(stdout != null){
				try {
					//change to new file on timer
					String date = (new EdiMbg()).getDate(time);
                    if (!(new File(stdout + "_" + date + ".log")).isFile()) {
						ArrayFileOutputStream outx = new ArrayFileOutputStream(stdout + "_" + date + ".log", vdata);
						PStream poutx = new PStream(outx);
						System.setOut(poutx);
						pout.flush();
						pout.close();
						aout.close();
						Thread.sleep(30);
						pout = poutx;
						aout = outx;
						outx = null;
						poutx = null;
					}
				} catch(Exception e1){
				}
			}
		}
		if(vdata != null){
			if(!output){
				vdata.setSize(0);
			} else {
				int size = vdata.size();
				// Keeps only the last 300 entries by removing from the front; for example, 450
				// entries lose the first 150.
				if(size > 300){
					int delete = size - 300;
					for(int i = 0; i < delete; i++){
						try {
							vdata.removeElementAt(0);
						} catch(Exception ev2){
							i = delete;
						}
					}
				}
			}
		}
	}

	public void startOutByteArray(String dir, String name, boolean err, boolean hourly, Vector vdata){
		// An Mt created here is flagged in runmt so stopOut ends it; an Mt passed in by the caller
		// is left running.
		if(mt == null){
			mt = new Mt();
			runmt = true;
		}
		wait = (hourly) ? hourlyWait : normalWait;
		startOutByteArray(dir, name, err, hourly, vdata, mt);
	}

	public void startOutByteArray(String dir, String name, boolean err, boolean hourly, Vector vdata, Mt mt){
		wait = (hourly) ? hourlyWait : normalWait;
		// Hourly mode adds the hour to the date pattern so each hour gets its own file.
		time = (hourly) ? "yyMMddHH" : "yyMMdd";
		mt.add(new OutTask(dir, name, err, vdata), "run", "end", new String[] {""});
	}

	public synchronized void stopOut(){
		// done makes the shutdown run only once, whether it is reached from end, from the end of
		// run, or by a direct call.
		if(done){ return; }
		done = true;
		run = false;
		try {
			if(serr != null){
				System.setErr(serr);
			}
		} catch(Exception e){
		}
		try {
			if(sout != null){
				System.setOut(sout);
			}
		} catch(Exception e){
		}
		try {
			if(aout != null){
				aout.close();
				aout = null;
			}
		} catch(Exception e){
		}
		try {
			if(pout != null){
				pout.close();
				pout = null;
			}
		} catch(Exception e){
		}
		try {
			if(aerr != null){
				aerr.close();
				aerr = null;
			}
		} catch(Exception e){
		}
		try {
			if(perr != null){
				perr.close();
				perr = null;
			}
		} catch(Exception e){
		}
		if(runmt){
			mt.end();
			runmt = false;
		}
	}

	public class OutTask {  
		String dir = "";
		String file = "";
		Vector vdata = null;
		boolean err = false;

		public OutTask(String dir, String file, boolean err, Vector vdata){
			this.dir = dir;
			this.file = file;
			this.err = err;
			this.vdata = vdata;
		}

		public void run() {
			try {
				if(err){
					//avoid stderr overwrite
					if(stderr == null){
						String date = (new EdiMbg()).getDate(time);
						stderr = iUtil.mkdirs(dir) + file;
						aerr = new ArrayFileOutputStream(stderr + "_" + date + ".log", vdata);
						serr = System.err;
						perr = new PStream(aerr);
						System.setErr(perr);
					}
				} else {
					//avoid stdout overwrite
					if(stdout == null){
						String date = (new EdiMbg()).getDate(time);
						stdout = iUtil.mkdirs(dir) + file;
						aout = new ArrayFileOutputStream(stdout + "_" + date + ".log", vdata);
						sout = System.out;
						pout = new PStream(aout);
						System.setOut(pout);
					}
				}
				int loop = 0;
				// run is cleared by end or stopOut, so the loop exits within about 300 ms of
				// either.
				while(run){
					Thread.sleep(300);
					if(err && run){
						perr.flush();
					} else if (run){
						pout.flush();
					}
					if(loop++ > 500){ loop = 0; }
					if(run){
						//rolls the log file only when the timer expires
						checkOut(vdata);
					}
				}
			} catch(Exception e1){
				System.out.println("IoCap e1: " + e1);
			}
			if(!done){
				stopOut();
			}
			if(!output){
				vdata.setSize(0);
			}
		}

		public boolean run(String mtid){
			run();
			return true;
		}

		public boolean end(){
			run = false;
			if(!done){
				stopOut();
			}
			return true;
		}
	}
}
