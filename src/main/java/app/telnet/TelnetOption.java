/*
 * Handles one telnet option chosen by mode: 1 selects SUPPRESS_GO_AHEAD and any other value
 * selects ECHO. Mode 0 offers the option with WILL at start, accepts the peer's DO without
 * replying and answers every WILL with DONT. Other modes call sendDo() at start and reply to WILL
 * or DO only while negotiated is false, so a later request gets no reply. DONT always clears
 * enabled, and WONT clears it except in mode 0.
 */
package app.telnet;

import java.io.IOException;

import telnetbase.OptionCode;
import telnetbase.OptionHandler;
import telnetbase.TelnetConnection;

public final class TelnetOption extends OptionHandler {

	public final int mode;

	public TelnetOption(int mode) {
		super(mode != 1 ? OptionCode.ECHO : OptionCode.SUPPRESS_GO_AHEAD);

		this.mode = mode;
	}

	@Override
	public final void start(TelnetConnection out) throws IOException {
		switch (mode) {
			case 0: {
				connection = out;

				out.commandWriter.sendCommand(251, option); // WILL
				break;
			}
			default: {
				connection = out;

				sendDo();
				break;
			}
		}
	}

	@Override
	public final void handleDont() {
		switch (mode) {
			case 0: {
				synchronized (this) {
					enabled = false;
				}
				break;
			}
			default: {
				synchronized (this) {
					enabled = false;
				}
				break;
			}
		}
	}

	@Override
	public final void handleWill() throws IOException {
		switch (mode) {
			case 0: {
				synchronized (this) {
					connection.commandWriter.sendCommand(254, option); // DONT
				}
				break;
			}
			default: {
				synchronized (this) {
					if (!negotiated) {
						sendDo();

						negotiated = true;
						enabled = true;
					}
				}
				break;
			}
		}
	}

	@Override
	public final void handleDo() throws IOException {
		switch (mode) {
			case 0: {
				synchronized (this) {
					// No reply here because start already sent WILL; answering again could set
					// both sides acknowledging each other back and forth.
					negotiated = true;
					enabled = true;
				}
				break;
			}
			default: {
				synchronized (this) {
					if (!negotiated) {
						connection.commandWriter.sendCommand(251, option); // WILL

						negotiated = true;
						enabled = true;
					}
				}
				break;
			}
		}
	}

	@Override
	public final void handleWont() {
		switch (mode) {
			case 0: {
				synchronized (this) {

				}
				break;
			}
			default: {
				synchronized (this) {
					enabled = false;
				}
				break;
			}
		}
	}

}
