/*
 * Prints only Error-level messages to standard error, formatted by MessageLoggerUtils with false
 * as the second argument; null messages and every other level are dropped without output.
 * getInstance hands out one lazily created shared instance, but the public constructor still
 * allows separate ones.
 */
package com.torrazo.iplauncher.utilities;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;

import java.io.PrintStream;

public class ErrorMessageLogger implements IMessageLogger {

	private static ErrorMessageLogger justTheOne;

	public static ErrorMessageLogger getInstance() {
		if (justTheOne == null) {
			justTheOne = new ErrorMessageLogger();
		}
		return justTheOne;
	}

	public ErrorMessageLogger() {
	}

	public void receiveMessage(IMessage message) {
		if (message == null) {
			return;
		}
		PrintStream console = System.out;

		// Only this level selects System.err and prints; for any other level the method returns
		// without writing anything.
		if (EMessageLevel.Error.equals(message.getLevel())) {
			console = System.err;
			String text = MessageLoggerUtils.formatErrorMessage(message, false);
			console.println(text);
		} 
	}

}
