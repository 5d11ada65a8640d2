/*
 * Runs once on a coroutine to turn a server reply string into user feedback in the given
 * HelpFragment. invoke builds a fresh instance through create, carrying the same response and
 * fragment, and calls invokeSuspend. invokeSuspend parses the JSON fields time, result and
 * message. A reply with positive time and result clears the fragment's three form fields and shows
 * the sent toast. Every other case, including a null reply or unparseable JSON, shows the failure
 * toast and logs an error.
 */
package app.help;

import android.util.Log;
import android.widget.Toast;

import helpbinding.HelpBinding;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;


import live.matam.channels.R;
import live.matam.channels.ui.help.HelpFragment;

import org.json.JSONObject;

/**
 * Handles the server's reply in HelpFragment and shows the result.
 */
public final class HelpResponseContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Supplies the binding, strings and context used for feedback; its binding must be non-null
     * when a reply reports success.
     */
    public final HelpFragment fragment;
    /**
     * Raw reply body; null is handled the same as a failed send.
     */
    public final String response;

    public HelpResponseContinuation(Continuation completion, String response, HelpFragment fragment) {
        super(2, completion);
        this.response = response;
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new HelpResponseContinuation(completion, this.response, this.fragment);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // time and result start at 0, so a parse failure before either is read lands in a failure
        // branch.
        int time = 0;
        int result = 0;
        String message;
        // Rethrows if the coroutine was resumed with a failure result, before any UI work is done.
        ResultKt.throwOnFailure(obj);
        String responseText = this.response;
        HelpFragment helpFragment = this.fragment;
        if (responseText != null) {
            Log.d("HelpFragment", "Response: ".concat(responseText));
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                time = jsonObject.getInt("time");
                result = jsonObject.getInt("result");
                String rawMessage = jsonObject.getString("message");
                Intrinsics.checkNotNullExpressionValue(rawMessage, "getString(...)");
                // Reached only when all three fields parsed; message then holds the fragment's
                // formatted text, which is used only for logging.
                message = helpFragment.formatServerMessage(rawMessage);
            } catch (Exception e) {
                // Fields read before the failing one keep their values: for {"time":5}, time
                // becomes 5, reading result throws and result stays 0, so the failure toast is
                // shown and an empty message is logged.
                Log.e("HelpFragment", "Error parsing JSON", e);
                message = "";
            }
            if (time > 0) {
                if (result > 0) {
                    HelpBinding binding = helpFragment.binding;
                    // checkNotNull throws NullPointerException if the fragment's view binding has
                    // been cleared by then.
                    Intrinsics.checkNotNull(binding);
                    binding.nameEditText.getText().clear();
                    HelpBinding binding2 = helpFragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    binding2.emailEditText.getText().clear();
                    HelpBinding binding3 = helpFragment.binding;
                    Intrinsics.checkNotNull(binding3);
                    binding3.messageEditText.getText().clear();
                    String sentText = helpFragment.getString(R.string.message_sent);
                    Intrinsics.checkNotNullExpressionValue(sentText, "getString(...)");
                    // requireContext throws IllegalStateException if the fragment is not attached.
                    Toast.makeText(helpFragment.requireContext(), sentText, Toast.LENGTH_SHORT).show();
                    Log.d("HelpFragment", "Response: ".concat(message));
                } else {
                    String failedText = helpFragment.getString(R.string.message_sent_failed);
                    Intrinsics.checkNotNullExpressionValue(failedText, "getString(...)");
                    Toast.makeText(helpFragment.requireContext(), failedText, Toast.LENGTH_SHORT).show();
                    Log.e("HelpFragment", message);
                }
            } else {
                String failedText = helpFragment.getString(R.string.message_sent_failed);
                Intrinsics.checkNotNullExpressionValue(failedText, "getString(...)");
                Toast.makeText(helpFragment.requireContext(), failedText, Toast.LENGTH_SHORT).show();
                Log.e("HelpFragment", "Error or no response from server");
            }
        } else {
            String failedText = helpFragment.getString(R.string.message_sent_failed);
            Intrinsics.checkNotNullExpressionValue(failedText, "getString(...)");
            Toast.makeText(helpFragment.requireContext(), failedText, Toast.LENGTH_SHORT).show();
            Log.e("HelpFragment", "Error or no response from server");
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create ignores its first argument; the new continuation is run directly with Unit, so
        // the body completes without suspending and Unit is returned.
        HelpResponseContinuation continuation = (HelpResponseContinuation) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }
}
