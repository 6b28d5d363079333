/*
 * Calls sendDo() to request NAWS at start and forwards each four-byte window-size report to
 * sizeListener, refusing any DO with WONT.
 */
package app.telnet;

import java.io.IOException;

import telnetbase.OptionCode;
import telnetbase.OptionHandler;
import telnetbase.TelnetConnection;
import terminal.ResizeListener;

public final class WindowSizeOption extends OptionHandler {

	public ResizeListener sizeListener;

	public WindowSizeOption(ResizeListener listener) {
		super(OptionCode.NAWS);

		this.sizeListener = listener;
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
		// Any other length throws before the listener is called, leaving enabled unchanged.
		if (length != 4)
			throw new IOException("NAWS subnegotiation must have 4 bytes");

		int sb1 = sb[0] & 0xFF;
		int sb2 = sb[1] & 0xFF;
		int sb3 = sb[2] & 0xFF;
		int sb4 = sb[3] & 0xFF;

		// Each byte pair is read big-endian, and NAWS sends width before height. So bytes {0, 80,
		// 0, 24} call resize(24, 80), with the height pair first.
		sizeListener.resize((sb3 << 8) | sb4, (sb1 << 8) | sb2);

		enabled = true;
	}

	@Override
	public final synchronized void handleWill() throws IOException {
		if (!negotiated) {
			sendDo();

			negotiated = true;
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

}
