/*
 * Starts the MIDlet in headless MicroEmulator once per test run and gives tests a polling wait.
 */
package unnamed;

import java.io.File;

import org.microemu.app.Headless;

import cn.uc.application.app.WebClient;

/** Starts the real MIDlet once in headless MicroEmulator; RMS in memory, file roots under user.home. */
final class Phone
{
	static final File SHOTS = new File(System.getProperty("user.home"), ".microemulator/filesystem/shots");

	static synchronized void start() throws Exception
	{
		// A set HandlerUI.instance means the MIDlet already started.
		if (HandlerUI.instance == null)
		{
			SHOTS.mkdirs();
			Headless.main(new String[] { "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", WebClient.class.getName() });
			// Waits up to about five seconds for startApp to build the settings screen.
			for (int i = 0; i < 100 && HandlerUI.instance == null; i++)
			{
				Thread.sleep(50);
			}
		}
	}

	static void waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		// Returns silently on timeout; an exception from the condition is thrown on.
		for (int i = 0; i < 100 && !condition.call(); i++)
		{
			Thread.sleep(50);
		}
	}
}
