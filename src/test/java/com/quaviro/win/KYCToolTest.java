/*
 * Runs AndroidTool.InitKYC and the KYC SDK against a local KycServer. The server starts on a free
 * port before each test, and the app's SERVER_URL meta-data is pointed at it before MainActivity
 * is built. The token picks an applicant from the server's data file, and with it the starting
 * state. The review helper posts a reviewer's verdict to the operator endpoint, and the SDK is
 * expected to reach a matching state. The sdk helper records each new state name and each API
 * error code, and the await helpers pump the main looper until the wanted state or screen message
 * appears.
 */
package com.quaviro.win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixrevan.sns.core.SNSActionResult;
import com.ixrevan.sns.core.SNSMobileSDK;
import com.ixrevan.sns.core.data.model.SNSException;
import com.ixrevan.sns.server.KycServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** KYC against the stand-in server, which the manifest's meta-data is pointed at. */
@RunWith(RobolectricTestRunner.class)
public class KYCToolTest {
    private KycServer server;
    private MainActivity activity;
    private final List<String> states = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = KycServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is set before the activity is built, so the SDK finds the server's port,
        // which is chosen only at start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.ixrevan.sns.SERVER_URL", server.baseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop waits at most 1000 rounds of 10 ms, about 10 s. The final assert fails the test
        // if the condition is still false by then.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitState(String state) throws InterruptedException {
        // Only the latest state counts, so a state the SDK passed through earlier does not end the
        // wait.
        await(() -> !states.isEmpty() && states.get(states.size() - 1).equals(state));
    }

    private void review(String applicantId, String answer, String rejectType) throws Exception {
        String body = "{\"reviewStatus\":\"Completed\",\"reviewAnswer\":\"" + answer + "\",\"reviewRejectType\":\"" + rejectType + "\"}";
        // The body holds the three fields the server's review action reads. The response is closed
        // at once to free the connection, because its content is not needed.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "operator/applicants/" + applicantId + "/review")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute().close();
    }

    private SNSMobileSDK sdk(String token, String newToken, SNSActionResult actionResult) {
        return new SNSMobileSDK.Builder(activity)
                .withAccessToken(token, () -> newToken)
                .withErrorHandler(e -> errors.add(((SNSException.Api) e).getCode()))
                .withStateChangedHandler((oldState, newState) -> states.add(newState.toString()))
                .withActionResultHandler((actionId, services, providerParams, link) -> actionResult)
                .build();
    }

    private static void awaitScreen(String state) throws InterruptedException {
        // SNSScreen puts the state's toString in the dialog message, so the wait compares that
        // text with the state name.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && state.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void pendingOrApprovedApplicantClosedByTheUserFinishesWithOne() throws Exception {
        AndroidTool.InitKYC("1", "tok-pending");
        awaitScreen("Pending");
        // cancel() fires the cancel listener, which counts as the user closing the screen; this is
        // expected to report KYCFinish(1).
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(List.of("GameMain.KYCFinish(1)"), AndroidToolTest.unity(1));

        AndroidTool.InitKYC("1", "tok-init");
        awaitScreen("Incomplete");
        // The verdict arrives while the screen is open, and the same dialog is expected to change
        // to Approved.
        review("app-init", "Green", "Final");
        awaitScreen("Approved");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(List.of("GameMain.KYCFinish(1)", "GameMain.KYCFinish(1)"), AndroidToolTest.unity(2));
    }

    @Test
    public void unknownTokenFailsUnauthorizedWithZeroUnlessANewTokenIsGiven() throws Exception {
        // The server answers 401 for this token, so the error list is expected to hold just 401
        // and the state to be Unauthorized.
        sdk("tok-unknown", "", SNSActionResult.Continue).launch();
        awaitState("Unauthorized");
        assertEquals(List.of(401), errors);

        // With this token, InitKYC is expected to finish with 0.
        AndroidTool.InitKYC("0", "tok-unknown");
        assertEquals(List.of("GameMain.KYCFinish(0)"), AndroidToolTest.unity(1));

        // Given a pending applicant's token as the replacement, the SDK is expected to recover and
        // reach Pending.
        sdk("tok-unknown", "tok-pending", SNSActionResult.Continue).launch();
        awaitState("Pending");
    }

    @Test
    public void reviewVerdictsMapToStates() throws Exception {
        sdk("tok-init", "", SNSActionResult.Continue).launch();
        awaitState("Incomplete");
        review("app-init", "Green", "Final");
        awaitState("Approved");
        review("app-init", "Red", "Final");
        awaitState("FinallyRejected");
        review("app-init", "Red", "Retry");
        awaitState("TemporarilyDeclined");
        // Initial and Ready come before Incomplete. Green gives Approved, Red with Final gives
        // FinallyRejected, and Red with Retry gives TemporarilyDeclined.
        assertEquals(List.of("Initial", "Ready", "Incomplete", "Approved", "FinallyRejected", "TemporarilyDeclined"), states);
    }

    @Test
    public void completedActionAsksTheActionHandler() throws Exception {
        // The first launch answers Cancel to the action handler and is only followed up to
        // Approved. The second launch answers Continue and is expected to reach ActionCompleted.
        sdk("tok-action", "", SNSActionResult.Cancel).launch();
        awaitState("Incomplete");
        review("app-action", "Green", "Final");
        awaitState("Approved");

        // Clearing the list leaves only the states of the second launch.
        states.clear();
        sdk("tok-action", "", SNSActionResult.Continue).launch();
        awaitState("ActionCompleted");
    }
}
