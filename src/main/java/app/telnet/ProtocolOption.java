/*
 * Negotiates the LINEMODE option from the requesting side. It calls sendDo() on start and answers
 * the peer's first WILL with sendDo() plus a two-byte subnegotiation. It refuses every DO with
 * WONT and tracks acceptance in the inherited enabled flag.
 */
package app.telnet;

import java.io.IOException;

import telnetbase.OptionCode;
import telnetbase.OptionHandler;
import telnetbase.TelnetConnection;

public final class ProtocolOption extends OptionHandler {

	public ProtocolOption() {
		super(OptionCode.LINEMODE);
	}

	@Override
	public final void start(TelnetConnection out) throws IOException {
		connection = out;

		sendDo();
	}

	@Override
	public final synchronized void handleDont() {

	}

	@Override
	public final synchronized void handleSubnegotiation(byte[] sb, int length) throws IOException {
		// A first byte other than 1 resends the request. When it is 1, a nonzero second byte
		// clears enabled, so {1, 0} keeps it set and {1, 3} clears it.
		int is = sb[0] & 0xFF;
		if (is != 1) {
			sendRequest();
			return;
		}

		int modeflag = sb[1] & 0xFF;
		if (modeflag != 0)
			enabled = false;
	}

	@Override
	public final synchronized void handleWill() throws IOException {
		if (!negotiated) {
			sendDo();

			negotiated = true;

			sendRequest();
		}
	}

	@Override
	public final synchronized void handleDo() throws IOException {
		connection.commandWriter.sendCommand(252, option); // WONT
	}

	@Override
	public final synchronized void handleWont() {
		enabled = false;
	}

	public final synchronized void sendRequest() throws IOException {
		byte[] sb = new byte[2];

		sb[0] = 1;

		sb[1] = 0;

		connection.sendSubnegotiation(option, sb);

		enabled = true;
	}

}
