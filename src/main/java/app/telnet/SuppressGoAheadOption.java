/*
 * Telnet SUPPRESS-GO-AHEAD option that asks the peer with DO on attach and agrees to either side
 * suppressing go-ahead.
 */
package app.telnet;

import protocol.OptionCode;
import protocol.TelnetOption;
import protocol.TelnetSession;

import java.io.IOException;

public class SuppressGoAheadOption extends TelnetOption {
    public SuppressGoAheadOption() {
        super(OptionCode.SUPPRESS_GO_AHEAD);
    }

    @Override // TelnetOption
    public void attach(TelnetSession session) throws IOException {
        this.session = session;
        sendDo();
    }

    @Override // TelnetOption
    public synchronized void onWont() {
        this.enabled = false;
    }

    @Override // TelnetOption
    public synchronized void onWill() throws IOException {
        // The negotiated flag lets only the first WILL or DO be answered, so acknowledgements do
        // not bounce back and forth; once set it stays set, and WONT or DONT only clear enabled.
        if (!this.negotiated) {
            sendDo();
            this.negotiated = true;
            this.enabled = true;
        }
    }

    @Override // TelnetOption
    public synchronized void onDo() throws IOException {
        if (!this.negotiated) {
            TelnetSession session = this.session;
            session.output.sendCommand(251, this.code);
            this.negotiated = true;
            this.enabled = true;
        }
    }

    @Override // TelnetOption
    public synchronized void onDont() {
        this.enabled = false;
    }
}
