/*
 * Telnet TERMINAL-TYPE option that asks the peer to report its terminal type and refuses to report
 * its own. After the peer's first WILL it sends a request subnegotiation, and repeats it for each
 * reply whose first byte is not 1.
 */
package app.telnet;

import protocol.OptionCode;
import protocol.TelnetOption;
import protocol.TelnetSession;

import java.io.IOException;

public class TerminalTypeOption extends TelnetOption {
    public TerminalTypeOption() {
        super(OptionCode.TERMINAL_TYPE);
    }

    @Override // TelnetOption
    public void attach(TelnetSession emulator) throws IOException {
        this.session = emulator;
        sendDo();
    }

    @Override // TelnetOption
    public synchronized void onWont() {
    }

    @Override // TelnetOption
    public synchronized void onWill() throws IOException {
        if (!this.negotiated) {
            sendDo();
            this.negotiated = true;
            requestTerminalType();
        }
    }

    @Override // TelnetOption
    public synchronized void onSubnegotiation(byte[] bytes, int offset, int length) throws IOException {
        // A reply must hold at least two bytes when its first byte is 1; a non-zero second byte
        // then disables the option, and a zero one leaves it unchanged.
        if ((bytes[offset] & 255) != 1) {
            requestTerminalType();
        } else if ((bytes[offset + 1] & 255) != 0) {
            this.enabled = false;
        }
    }

    @Override // TelnetOption
    public synchronized void onDo() throws IOException {
        TelnetSession session = this.session;
        // 252 = WONT
        session.output.sendCommand(252, this.code);
    }

    @Override // TelnetOption
    public synchronized void onDont() {
        this.enabled = false;
    }

    public final synchronized void requestTerminalType() throws IOException {
        byte[] request = new byte[]{1, 0};
        this.session.sendSubnegotiation(this.code, request);
        // enabled is set only after the send returns, so a failed send leaves it unchanged.
        this.enabled = true;
    }
}
