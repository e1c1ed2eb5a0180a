package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.dalritra.funtero.SplashActivity;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.view.MyGLSurfaceView;
import com.dalritra.myst2_google.FunterStartupActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side of a start, not app code: it starts the app under Robolectric as a device
 * would. It sends the launcher intent, runs the splash activity that the app starts and hands its
 * result back, brings the main activity back to the front, and gives the game view a surface of
 * WIDTH x HEIGHT (Robolectric makes no GL surface itself). The README's start command runs
 * {@link #start}, which does all of that against the stand-in game server and prints what reached
 * the engine stand-in; tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	public ActivityController<FunterStartupActivity> main;
	public Path engineLog;
	public ActivityController<SplashActivity> splash = null;
	private ShadowActivity.IntentForResult request;

	/** The launcher's start, up to the splash activity that the app asks for. */
	public static StartApp launch() throws Exception {
		return launch(new Intent());
	}

	/** The same, with a push notification's extras on the launcher intent. */
	public static StartApp launch(Intent push) throws Exception {
		newProcess();
		Path log = Files.createTempFile("engine", ".log");
		System.setProperty("engine.log", log.toString());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dalritra.myst2_google", FunterStartupActivity.class.getName()).putExtras(push);
		StartApp app = new StartApp();
		app.engineLog = log;
		app.main = Robolectric.buildActivity(FunterStartupActivity.class, launcher).setup();
		return app;
	}

	/**
	 * The state a new process starts with: the last run's game view loses its surface, and the
	 * app's statics that one run leaves behind are cleared.
	 */
	public static void newProcess() {
		GofManager last = GofManager.getInstance();
		if (last != null && last.GetGLSurface() != null) {
			last.GetGLSurface().surfaceDestroyed(last.GetGLSurface().getHolder());
		}
		// A real new process starts with every static field fresh, but this resets only the fields
		// named below. Any other static keeps the last run's value.
		ReflectionHelpers.setStaticField(com.dalritra.funtero.FunteroMain.class, "onCreateCalledHowManyTimes", 0);
		ReflectionHelpers.setStaticField(com.dalritra.funtero.FunteroMain.class, "mGofMgr", null);
		ReflectionHelpers.setStaticField(GofManager.class, "gof_instance", null);
		ReflectionHelpers.setStaticField(com.dalritra.AppUpdateModule.UdwChecker.class, "mInstance", null);
		ReflectionHelpers.setStaticField(com.dalritra.AppUpdateModule.UdwChecker.class, "udcUrl", "");
		ReflectionHelpers.setStaticField(com.dalritra.util.FttImageCacheManager.class, "imageCacheManager", null);
		ReflectionHelpers.setStaticField(com.dalritra.gcm.GcmManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.dalritra.adPromotion.adPromotionAct.class, "m_instOfPromotionAct", null);
		ReflectionHelpers.setStaticField(com.kakao.Session.class, "context", null);
		ReflectionHelpers.setStaticField(com.dalritra.myView.MyLoadingView.class, "mMyLoadingInstance", null);
		ReflectionHelpers.setStaticField(com.dalritra.myView.MyLoadingView.class, "mProgressDlg", null);
		ReflectionHelpers.setStaticField(com.dalritra.myView.MyLoadingView.class, "mIndicatorDlg", null);
		ReflectionHelpers.setStaticField(com.dalritra.fileDownload.MyFileDownloadManager.class, "instance", null);
	}

	/** Starts the splash activity that the main activity asked for, as the main activity pauses under it. */
	public StartApp startSplash() {
		request = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause();
		splash = Robolectric.buildActivity(SplashActivity.class, request.intent).setup();
		return this;
	}

	/** Runs the splash activity (started here if not yet) until it finishes, and hands its result back. */
	public StartApp runSplash() throws Exception {
		if (splash == null) startSplash();
		idleUntil(() -> splash.get().isFinishing());
		main.get().onActivityResult(request.requestCode, shadowOf(splash.get()).getResultCode(),
				shadowOf(splash.get()).getResultIntent());
		splash.pause().stop().destroy();
		return this;
	}

	/** Back to the main activity, and the surface of its game view as a device would give it. */
	public StartApp showGame() {
		main.resume();
		idle();
		MyGLSurfaceView view = GofManager.getInstance().GetGLSurface();
		view.surfaceCreated(view.getHolder());
		// A device reports its own surface size and format here. This always gives 800 x 480 in
		// RGBA_8888, whatever size the view was laid out at.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		return this;
	}

	/** Takes the surface away again, which stops the game view's frames. */
	public void hideGame() {
		MyGLSurfaceView view = GofManager.getInstance().GetGLSurface();
		view.surfaceDestroyed(view.getHolder());
	}

	/** The calls that reached the engine stand-in so far, one a line. */
	public String engine() throws Exception {
		return new String(Files.readAllBytes(engineLog), StandardCharsets.UTF_8);
	}

	public void awaitEngine(String call) throws Exception {
		idleUntil(() -> {
			try {
				return engine().contains(call);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void idleUntil(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			Thread.sleep(5);
		}
	}

	public Activity activity() {
		return main.get();
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	/** The README's start command: mvn -B test -Dtest=StartApp */
	@Test
	public void start() throws Exception {
		GameServer.start();
		StartApp app = launch().runSplash().showGame();
		app.awaitEngine("runLoop(");
		app.hideGame();
		android.view.ViewGroup content = app.activity().findViewById(android.R.id.content);
		System.out.println("Content view: " + content.getChildAt(0) + " holding " + ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0));
		System.out.println("Calls that reached the engine:\n" + app.engine());
	}
}
