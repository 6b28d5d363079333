/*
 * Wraps an input connection so content committed by an input method goes first to the CommitSink,
 * which must be an ActionHandler, and reaches the wrapped connection only when the handler returns
 * false.
 */
package app.input;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {

    public final CommitSink handler;

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        InputContent inputContent;

        CommitSink commitSink = handler;
        if (inputContentInfo == null || android.os.Build.VERSION.SDK_INT < 25) {

            inputContent = null;

        } else {
            inputContent = new InputContent(new InputContent.Info(inputContentInfo));
        }

        // A false result from the handler falls through to the wrapped connection's own commit.
        if (((ActionHandler) commitSink).commitContentInternal(inputContent, i, bundle)) return true;

        return super.commitContent(inputContentInfo, i, bundle);
    }

    public ContentCommitConnection(InputConnection inputConnection, CommitSink commitSink) {
        // Passing false makes the wrapper's target fixed, so setTarget on it throws.
        super(inputConnection, false);

        this.handler = commitSink;

    }
}
