/*
 * Thread that drains one process stream line by line until end of stream. In debug mode each line
 * becomes a logger message, an error when it contains "Error:" and info otherwise; without debug
 * the lines are read and discarded, which still keeps the process's pipe from filling.
 */
package com.torrazo.iplauncher.utilities;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process output stream and, in debug mode, forwards each line to
 * the logger.
 * 
 */
class StreamGobbler extends Thread {
	InputStream is;

	String type;

	IMessageLogger logger;

	boolean debug = false;

	StreamGobbler(InputStream is, String type, IMessageLogger logger, boolean debug) {
		this.is = is;
		this.type = type;
		this.logger = logger;
		this.debug = debug;
	}

	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				IMessage message =  null;
				if (debug) {
					// Example: "Error: missing file" is logged as an error, "Info: done" as info.
					if (line.indexOf("Error:") != -1) {
						message =  Messages.createError(line);
					} else {
						message =  Messages.createInfo(line);
					}
				}
				if (message != null) {
					logger.receiveMessage(message);
				}
			}

		} catch (IOException ioe) {
			// A read failure ends the loop; it is only printed, never sent to the logger.
			ioe.printStackTrace();
		}
	}
}
