/*
 * Calls KakaoHandler's static methods as the engine would and reads the callbacks that reach the
 * engine log. Setup starts GameServer, runs the app through its splash, resumes the main activity
 * and clears the activities started so far. That clearing lets signIn() and sent() see only the
 * activities the handler starts. signIn() opens the login activity the handler started and clicks
 * its login button. kakao() keeps just the on... callback lines, each giving success, a code and a
 * payload. Links and story posts are read as decoded VIEW intents, and failures are read from
 * toasts.
 */
package com.dalritra.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalritra.myst2_google.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The test acts as the engine: it calls KakaoHandler's statics and reads the engine stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class KakaoHandlerTest {
	/**
	 * The file names carry the image size, and it shows up in the link: 120x90.png gives width=120
	 * and height=90.
	 */
	private static final String IMG = "http://game.example:10020/img/";
	private StartApp app;

	@Before
	public void startApp() throws Exception {
		GameServer.start();
		app = StartApp.launch().runSplash();
		app.main.resume();
		shadowOf(app.activity()).clearNextStartedActivities();
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	/** The Kakao calls that reached the engine stand-in, one a line. */
	private String kakao() throws Exception {
		StartApp.idle();
		// (?m) makes ^ match at each line start; the lookahead deletes every line that does not
		// begin with "on" and a capital letter.
		return app.engine().replaceAll("(?m)^(?!on[A-Z]).*\n", "");
	}

	private String userId() {
		// The signed-in user's id is stored as a long under "user", defaulting to 0; it is turned
		// into text so it can be spliced into expected lines.
		return "" + RuntimeEnvironment.getApplication().getSharedPreferences("kakao_sdk_standin", 0).getLong("user", 0);
	}

	private void signIn() {
		KakaoHandler.LogIn();
		Intent login = shadowOf(app.activity()).getNextStartedActivity();
		assertEquals(KakaoLoginActivity.class.getName(), login.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the login button exists
		// before it is clicked.
		Robolectric.buildActivity(KakaoLoginActivity.class, login).setup().get().findViewById(R.id.com_kakao_login).performClick();
	}

	/** The link or post that reached Android, decoded. */
	private String sent() throws Exception {
		// The link is started only after the handler's queued work has run, so the test waits
		// until an activity start is queued.
		StartApp.idleUntil(() -> shadowOf(app.activity()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return Uri.decode(intent.getDataString());
	}

	@Test
	public void logInShowsLoginActivityAndSigningInReportsSuccess() throws Exception {
		signIn();
		assertEquals("onLoginResult(true, 0, )\n", kakao());
	}

	@Test
	public void myInfoIsNotSignedUpUntilRegisterThenUnregisterAndLogOutSucceed() throws Exception {
		signIn();
		KakaoHandler.GetMyInfo();
		StartApp.idle();
		KakaoHandler.Register();
		StartApp.idle();
		KakaoHandler.GetMyInfo();
		StartApp.idle();
		KakaoHandler.Unregister();
		StartApp.idle();
		KakaoHandler.LogOut();
		String id = userId();
		// GetMyInfo fails with -101 before Register and returns the id with empty properties after
		// it; Unregister and LogOut then each report the same id.
		assertEquals("onLoginResult(true, 0, )\nonLocalUserInfo(false, -101, -101)\nonRegisterResult(true, 0, " + id + ")\n"
				+ "onLocalUserInfo(true, 0, {\"id\":" + id + ",\"properties\":{}})\nonUnregisterResult(true, 0, " + id + ")\n"
				+ "onLogoutResult(true, 0, " + id + ")\n", kakao());
	}

	@Test
	public void requestsFailWhenSignedUpTwiceOrNotSignedUp() throws Exception {
		signIn();
		KakaoHandler.Unregister();
		StartApp.idle();
		KakaoHandler.Register();
		StartApp.idle();
		KakaoHandler.Register();
		// Unregistering before registering fails with -101, and a second Register fails with -102.
		assertEquals("onLoginResult(true, 0, )\nonUnregisterResult(false, -101, -101)\nonRegisterResult(true, 0, " + userId() + ")\n"
				+ "onRegisterResult(false, -102, -102)\n", kakao());
	}

	@Test
	public void requestsFailWithSessionClosedBeforeSignIn() throws Exception {
		KakaoHandler.Register();
		KakaoHandler.Unregister();
		KakaoHandler.GetMyInfo();
		KakaoHandler.LogOut();
		// Without sign-in, each of the four calls fails with -401, in the order the calls were
		// made.
		assertEquals("onRegisterResult(false, -401, -401)\nonUnregisterResult(false, -401, -401)\n"
				+ "onLocalUserInfo(false, -401, -401)\nonLogoutResult(false, -401, -401)\n", kakao());
	}

	@Test
	public void sendMessageSendsTextImageAndWebButton() throws Exception {
		KakaoHandler.SendMessage("Come play", IMG + "120x90.png", "Play", "http://game.example/play");
		// A button that has a url gets both in the link, after the image and its size.
		assertEquals("kakaolink://send?text=Come play&image=" + IMG + "120x90.png&width=120&height=90&button=Play&url=http://game.example/play", sent());
	}

	@Test
	public void sendMessageReloadsChangedImageAndLeavesOutSmallOneWithAppButton() throws Exception {
		KakaoHandler.SendMessage("Come play", IMG + "100x100.png", "", "");
		assertEquals("kakaolink://send?text=Come play&image=" + IMG + "100x100.png&width=100&height=100", sent());
		KakaoHandler.SendMessage("Come play", IMG + "70x100.png", "Play", "");
		// The second image, 70x100.png, is left out of the link, and a button without a url points
		// to the app's package instead.
		assertEquals("kakaolink://send?text=Come play&button=Play&app=com.dalritra.myst2_google", sent());
	}

	@Test
	public void postStoryPostsImageAndText() throws Exception {
		signIn();
		KakaoHandler.Register();
		StartApp.idle();
		KakaoHandler.PostStory(IMG + "120x90.png", "My score");
		assertEquals("storylink://posting?permission=PUBLIC&image=" + IMG + "120x90.png&content=My score", sent());
		// A successful post shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postStoryWithNoImageShowsFailureToast() throws Exception {
		KakaoHandler.PostStory("score.png", "My score");
		StartApp.idle();
		// An image path that is not a web address fails before anything is sent and is reported by
		// toast.
		assertEquals("no image at a web address: score.png", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storyFailuresShowToasts() throws Exception {
		signIn();
		KakaoHandler.PostStory(IMG + "120x90.png", "My score");
		StartApp.idle();
		// Signed in but not registered, the post fails with the API error -101, shown in the
		// toast.
		assertEquals("MyKakaoStoryHttpResponseHandler : failure : APIErrorResult{errorCode=-101, errorMessage=not signed up}",
				ShadowToast.getTextOfLatestToast());
		KakaoHandler.Register();
		StartApp.idle();
		// With activity checking on, no activity can take the storylink intent, so the post fails
		// and the toast reports it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		KakaoHandler.PostStory(IMG + "120x90.png", "My score");
		StartApp.idle();
		assertEquals("not KakaoStory user", ShadowToast.getTextOfLatestToast());
	}
}
