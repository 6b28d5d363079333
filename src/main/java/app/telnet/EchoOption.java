/*
 * Telnet ECHO option that offers to echo on attach and accepts the peer's DO, but refuses to let
 * the peer echo. DO marks it negotiated and enabled; WONT or DONT only clear enabled.
 */
package app.telnet;

import protocol.OptionCode;
import protocol.TelnetOption;
import protocol.TelnetSession;

import java.io.IOException;

public class EchoOption extends TelnetOption {
    public EchoOption() {
        super(OptionCode.ECHO);
    }

    @Override // TelnetOption
    public void attach(TelnetSession emulator) throws IOException {
        this.session = emulator;
        // 251 = WILL
        emulator.output.sendCommand(251, this.code);
    }

    @Override // TelnetOption
    public synchronized void onWont() {
        this.enabled = false;
    }

    @Override // TelnetOption
    public synchronized void onWill() throws IOException {
        // The peer's offer to echo is always declined, whatever the current state.
        TelnetSession session = this.session;
        // 254 = DONT
        session.output.sendCommand(254, this.code);
    }

    @Override // TelnetOption
    public synchronized void onDo() {
        this.negotiated = true;
        this.enabled = true;
    }

    @Override // TelnetOption
    public synchronized void onDont() {
        this.enabled = false;
    }
}
