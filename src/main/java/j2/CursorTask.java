/*
 * Maps SQLite cursors into event objects or into aggregate metrics, and also serves as an emitter
 * subscriber and an error callback. With kind 0, a() builds one event per row and appends it to a
 * list. With any other kind, a() groups dropped-event counts per name and assembles a metrics
 * object with tracing, storage size and a counter value. FormatTask creates a kind-1 instance to
 * run the metrics branch. subscribe() starts a coroutine bound to an emitter, and c() restores a
 * shutter button after an error.
 */
package j2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.usb.UsbServiceApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.seltavan.R;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.ShutterButton;

public final class CursorTask
implements s_2.a_2, w7.e_2 {
    /**
     * 0 selects the event-row branch of a(); any other value selects the metrics branch.
     */
    public final int kind;
    /**
     * owner, sink and result are cast to different types in each branch, so they must be passed in
     * the order each branch expects.
     */
    public final Object owner;
    public final Object sink;
    public final Object result;

    @Override
    public final Object a(Object o){
        switch (kind) {
            // Expects columns in this order: id, three builder fields, an extension string, an
            // inline blob, a nullable code, and an inline flag at index 7. A nonzero flag uses the
            // blob in column 5 directly. Otherwise the payload is rebuilt by querying
            // event_payloads for that id, ordered by sequence_num so the chunks come back in
            // stored order.
            case 0: {  // build persisted events from the event rows
                s_2 eventStore = (s_2) owner;
                List<b_2> eventInternalListk = (List) sink;
                c2.q_2 cq = (c2.q_2) result;
                Cursor cursor = (Cursor) o;
                Objects.requireNonNull(eventStore);
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean hasInlineBytes = cursor.getInt(7) != 0;
                    c2.m_2.a_2 builder = c2.m_2.a();
                    builder.f(cursor.getString(1));
                    builder.e(cursor.getLong(2));
                    builder.g(cursor.getLong(3));
                    if (hasInlineBytes) {
                        String extensionJsonStr = cursor.getString(4);
                        ((c2.h_2.b_2) builder).c = new c2.l_2(extensionJsonStr == null ? s_2.f : new z1.b_2(extensionJsonStr),
                                cursor.getBlob(5));
                    } else {
                        String extensionJsonStr = cursor.getString(4);
                        // A null extension string falls back to s_2.f instead of constructing a
                        // z1.b_2.
                        z1.b_2 encoding = extensionJsonStr == null ? s_2.f : new z1.b_2(extensionJsonStr);
                        Cursor payloadCursor = eventStore.p().query("event_payloads", new String[]{"bytes"},
                                "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        ((c2.h_2.b_2) builder).c = new c2.l_2(encoding, (byte[]) s_2.G(payloadCursor, f1.d.f));
                    }
                    // Column 6 is copied only when it is not SQL NULL, because getInt would
                    // otherwise return 0 and be indistinguishable from a real 0.
                    if (!cursor.isNull(6)) {
                        Integer code = cursor.getInt(6);
                        ((c2.h_2.b_2) builder).b = code;
                    }
                    c2.m_2 message = builder.c();
                    // Each row becomes one b_2 carrying its id, the shared cq and the built
                    // message, appended in cursor order.
                    eventInternalListk.add(new b_2(eventId, cq, message));
                }
                return null;
            }

            // The integer in column 1 chooses the reason. Values 0 to 6 map to named reasons, and
            // anything else logs a message and uses REASON_UNKNOWN. For example, row ("src", 2,
            // 15) adds an entry of 15 events with CACHE_FULL under "src".
            default: {  // collect dropped-event counts per log source and assemble the client metrics
                s_2 eventStore = (s_2) owner;
                Map<String, List<g2.c_2>> dropped = (Map) sink;
                g2.a_2.a_3 aBuilder = (g2.a_2.a_3) result;
                Cursor cursor = (Cursor) o;
                Objects.requireNonNull(eventStore);
                g2.c_2.a_2 reason = g2.c_2.a_2.REASON_UNKNOWN;
                while (cursor.moveToNext()) {
                    String reasonName = cursor.getString(0);
                    int code = cursor.getInt(1);
                    switch (code) {
                        case 0: 
                            reason = g2.c_2.a_2.REASON_UNKNOWN;
                            break;
                        case 1: 
                            reason = g2.c_2.a_2.MESSAGE_TOO_OLD;
                            break;
                        case 2: 
                            reason = g2.c_2.a_2.CACHE_FULL;
                            break;
                        case 3: 
                            reason = g2.c_2.a_2.PAYLOAD_TOO_BIG;
                            break;
                        case 4: 
                            reason = g2.c_2.a_2.MAX_RETRIES_REACHED;
                            break;
                        case 5: 
                            reason = g2.c_2.a_2.INVALID_PAYLOD;
                            break;
                        case 6: 
                            reason = g2.c_2.a_2.SERVER_ERROR;
                            break;
                        default:
                            reason = g2.c_2.a_2.REASON_UNKNOWN;
                            j4.d.e("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", code);
                    }
                    long numEvents = cursor.getLong(2);
                    // Rows with the same name accumulate in one list, and the list is created the
                    // first time that name appears.
                    if (!dropped.containsKey(reasonName)) {
                        dropped.put(reasonName, new ArrayList<>());
                    }
                    dropped.get(reasonName).add(new g2.c_2(numEvents, reason));
                }
                // Each name becomes one g2.d holding an unmodifiable view of its entries. The
                // map's iteration order decides the list order.
                for (Map.Entry<String, List<g2.c_2>> entry : dropped.entrySet()) {
                    int defaultCount = g2.d.c;
                    new ArrayList<>();
                    g2.d events = new g2.d(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
                    aBuilder.b.add(events);
                }
                long timeMs = eventStore.b.a();
                SQLiteDatabase database = eventStore.p();
                // endTransaction in finally commits only if setTransactionSuccessful was reached.
                // Otherwise the transaction rolls back and the exception propagates.
                database.beginTransaction();
                g2.f_2 tracingInfo;
                try {
                    tracingInfo = (g2.f_2) s_2.G(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new l_2(timeMs));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                aBuilder.a = tracingInfo;
                long pageCount = eventStore.p().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = eventStore.p().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // Total database size is page_count times page_size; for example, 250 pages of
                // 4096 bytes give 1024000 bytes.
                long totalCacheSizeBytes = pageCount * pageSize;
                long minimumCacheSizeBytes = e_2.a.b;
                g2.e_2 storageMetrics = new g2.e_2(totalCacheSizeBytes, minimumCacheSizeBytes);
                aBuilder.c = new g2.b_2(storageMetrics);
                aBuilder.d = eventStore.e.get();
                List<g2.d> logSources = Collections.unmodifiableList(aBuilder.b);
                return new g2.a_2(aBuilder.a, logSources, aBuilder.c, aBuilder.d);
            }
        }
    }

    // starts the coroutine for this emitter and cancels it when the emitter is disposed
    public final void subscribe(u7.b_2 emitter4) {
        n9.x_2 owner2 = (n9.x_2) owner;
        x8.f_2 context2 = (x8.f_2) sink;
        e9.p_2 action2 = (e9.p_2) result;
        // Merges owner and sink into the coroutine's context. The cancellable is attached to the
        // emitter before c0 hands action2 to the coroutine.
        x8.f_2 coroutineContext = n9.s_2.c(owner2, context2);
        n9.a_2<v8.h_2> coroutine = new q9.e_2(coroutineContext, emitter4);
        q9.d cancellable = new q9.d(coroutine);
        x7.b_2.d((b8.a_2.a_3) emitter4, new x7.a_2(cancellable));
        coroutine.c0(1, coroutine, action2);
    }

    @Override public void c(Object o){
        // re-enable the shutter button after a failed capture
        ShutterButton recButton = (ShutterButton) owner;
        UsbServiceApi serviceApi = (UsbServiceApi) sink;
        TVOverlayFragment fragment = (TVOverlayFragment) result;
        Throwable throwable = (Throwable) o;
        int i2 = TVOverlayFragment.DEFAULT_VALUE;
        ga.u_2.k(recButton, "$recButton");
        ga.u_2.k(serviceApi, "$serviceApi");
        ga.u_2.k(fragment, "this$0");
        // The button is re-enabled regardless of the service state. The short toast (length 0 is
        // Toast.LENGTH_SHORT) appears only while the service reports running.
        recButton.setEnabled(true);
        if (serviceApi.isRunning()) {
            Toast.makeText(fragment.requireContext(), R.string.cant_take_photo, 0).show();
        }
    }

    /**
     * Argument order is owner, sink, result, kind; FormatTask passes the store, the dropped map,
     * the builder and 1.
     */
    public CursorTask(Object owner, Object sink, Object result, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.sink = sink;
        this.result = result;
    }
}
