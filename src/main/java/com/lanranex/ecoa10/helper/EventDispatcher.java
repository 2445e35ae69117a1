/*
 * A process-wide singleton that forwards bluetooth, initialization, log and transaction events to
 * at most one registered listener of each kind. Each callback runs as a task on a shared pool of
 * 20 threads, so the caller returns without waiting for listener code. Setters ignore null and
 * return false, so a listener can be replaced, but only the log listener can be cleared.
 * Transaction and initialization completion and error events go first to EcoA10Core and then to
 * the listener if one is set. Display, signature, log and bluetooth events go only to the
 * listener. Log2 routes every message that passes its level through onNewMessageLogged.
 */
package com.lanranex.ecoa10.helper;

import android.util.Log;

import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;
import com.lanranex.ecoa10.TransactionResult;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventDispatcher implements Events.Bluetooth, Events.Initialization, Events.Log, Events.Transaction {
	private static final EventDispatcher INSTANCE = new EventDispatcher();
	/**
	 * Tasks from all event kinds share these threads, so two events sent in a row may run
	 * concurrently or out of order.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(20);

	private Events.Initialization initializationListener = null;
	private Events.Transaction transactionListener = null;
	private Events.Log logListener = null;
	private Events.Bluetooth bluetoothListener = null;

	private EventDispatcher() {
	}

	public static synchronized EventDispatcher getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns false and keeps the current listener when given null.
	 */
	public synchronized boolean setTransactionListener(Events.Transaction listener) {
		if (listener != null) {
			transactionListener = listener;
			return true;
		}
		return false;
	}

	@Override
	public void onTransactionRequestSignature(final TransactionRequestSignatureInformation transactionRequestSignatureInformation) {
		// The field is read again inside the task, so the callback goes to whichever listener is
		// set when the task actually runs.
		if (transactionListener != null) {
			try {
				Runnable command = new Runnable() {
					public void run() {
						transactionListener.onTransactionRequestSignature(transactionRequestSignatureInformation);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onTransactionRequestSignature");
			}
		}
	}

	@Override
	public void onTransactionComplete(final TransactionResult result) {
		// EcoA10Core is notified whether or not a listener is set, and outside the try. Its task and
		// the listener's task run on separate threads, so either may finish first.
		Runnable command = new Runnable() {
			public void run() {
				EcoA10Core.onTransactionComplete(result);
			}
		};
		EXECUTOR.execute(command);

		if (transactionListener != null) {
			try {
				command = new Runnable() {
					public void run() {
						transactionListener.onTransactionComplete(result);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onTransactionComplete");
			}
		}
	}

	@Override
	public void onTransactionError(final com.lanranex.ecoa10.Error error) {
		Runnable command = new Runnable() {
			public void run() {
				EcoA10Core.onTransactionError(error);
			}
		};
		EXECUTOR.execute(command);

		if (transactionListener != null) {
			try {
				command = new Runnable() {
					public void run() {
						transactionListener.onTransactionError(error);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onTransactionError");
			}
		}
	}

	@Override
	public void onTransactionDisplayMessage(final String displayMessage) {
		if (transactionListener != null) {
			try {
				Runnable command = new Runnable() {
					public void run() {
						transactionListener.onTransactionDisplayMessage(displayMessage);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onTransactionDisplayMessage");
			}
		}
	}
	
	@Override
	public void onTransactionDisplayDCCMessage(final String displayMessage) {
		if (transactionListener != null) {
			try {
				Runnable command = new Runnable() {
					public void run() {
						transactionListener.onTransactionDisplayDCCMessage(displayMessage);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onTransactionDisplayDCCMessage");
			}
		}
	}

	public synchronized boolean setLogListener(Events.Log listener) {
		if (listener != null) {
			logListener = listener;
			return true;
		}
		return false;
	}

	public synchronized void clearLogListener() {
		this.logListener = null;
	}

	@Override
	public synchronized void onNewMessageLogged(final LogLevel level, final String message) {
		// Copying the field into a final local fixes the target when the task is scheduled, so a
		// later clearLogListener does not affect this message.
		final Events.Log listener = logListener;
		if (listener != null) {
			try {
				Runnable command = new Runnable() {
					public void run() {
						listener.onNewMessageLogged(level, message);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				// This failure goes straight to the Android log, because Log2.log would call back
				// into this method.
				Log.println(Log.ERROR, "", "Unable to send event onNewMessageLogged");
			}
		}
	}

	public synchronized boolean setBluetoothListener(Events.Bluetooth listener) {
		if (listener != null) {
			bluetoothListener = listener;
			return true;
		}
		return false;
	}

	@Override
	public synchronized void onGetPairedDevicesFinished(final List<DeviceBluetooth> listDevices) {
		if (bluetoothListener != null) {
			try {
				Runnable command = new Runnable() {
					public void run() {
						// The list reference is handed to the listener on a pool thread, not
						// copied.
						bluetoothListener.onGetPairedDevicesFinished(listDevices);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onGetPairedDevicesFinished");
			}
		}
	}

	public synchronized boolean setInitializationListener(Events.Initialization listener) {
		if (listener != null) {
			initializationListener = listener;
			return true;
		}
		return false;
	}

	/**
	 * Same two-step delivery as onTransactionComplete: EcoA10Core always, then the optional listener.
	 */
	@Override
	public void onInitializationComplete() {
		Runnable command = new Runnable() {
			public void run() {
				EcoA10Core.onInitializationComplete();
			}
		};
		EXECUTOR.execute(command);

		if (initializationListener != null) {
			try {
				command = new Runnable() {
					public void run() {
						initializationListener.onInitializationComplete();
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onInitializationComplete");
			}
		}
	}

	@Override
	public void onInitializationError(final com.lanranex.ecoa10.Error error) {
		Runnable command = new Runnable() {
			public void run() {
				EcoA10Core.onInitializationError(error);
			}
		};
		EXECUTOR.execute(command);

		if (initializationListener != null) {
			try {
				command = new Runnable() {
					public void run() {
						initializationListener.onInitializationError(error);
					}
				};
				EXECUTOR.execute(command);
			} catch (Exception e) {
				Log2.log(LogLevel.Error, "Unable to send event onInitializationError");
			}
		}
	}
}
