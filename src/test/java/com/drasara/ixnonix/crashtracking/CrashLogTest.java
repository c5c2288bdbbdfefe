package com.drasara.ixnonix.crashtracking;

import android.app.Application;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Crash log: the handler MyApplication installs writes stack.trace, and MailSender mails it over SMTP with SSL
 * to a local server (its host is mapped to 127.0.0.1 and its key trusted through the surefire argLine).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the test server's TLS needs the JDK's own provider
public class CrashLogTest {

	static final List<Throwable> passedOn = new ArrayList<>();

	@BeforeClass
	public static void recordPassedOnCrashes() {
		// On a phone the platform's handler ends the process; here a recorder stands where it would be when
		// the application starts and installs its own handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
	}

	@Test
	public void crashIsLoggedAndTheLogMailed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		crash(new IllegalStateException("fan stopped", new IOException("disk full")));
		crash(new NullPointerException("second crash"));
		assertEquals(2, passedOn.size());

		File log = new File(app.getFilesDir(), ExceptionHandler.CRASH_LOG_FILE_NAME);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("\tjava.lang.IllegalStateException: fan stopped\n"));
		assertTrue(text, text.contains("CAUSE:\n\tjava.io.IOException: disk full\n"));
		assertTrue(text, text.contains("Device Info follows:"));
		assertTrue("each crash is added to the log", text.contains("java.lang.NullPointerException: second crash"));

		File notes = new File(app.getFilesDir(), "notes.txt");
		Files.write(notes.toPath(), "after the test".getBytes(StandardCharsets.UTF_8));
		GreenMail server = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		server.setUser("crash@crash.example", "crash", "Secret3");
		server.start();
		try {
			try { // each sender signs in with its own details, so a refused one leaves the next alone
				new MailSender("crash", "Wrong", "crash.example").sendMail("Refused", "", null, new String[] {"TO:dev@crash.example"});
				fail("a wrong password is refused");
			} catch (javax.mail.AuthenticationFailedException expected) {
			}
			MailSender sender = new MailSender("crash", "Secret3", "crash.example");
			sender.sendMail("Crash log", "The log is attached.", new File[] {log, new File(app.getFilesDir(), "no.trace"), notes},
					new String[] {"TO:dev@crash.example", "BCC:lead@crash.example"});
			sender.sendMail("No crash", "Nothing to attach.", new File[] {new File(app.getFilesDir(), "no.trace")},
					new String[] {"TO:dev@crash.example"});
			assertTrue(server.waitForIncomingEmail(5000, 3));
			MimeMessage mail = server.getReceivedMessages()[0];
			assertEquals("crash@crash.example", mail.getFrom()[0].toString());
			assertEquals("Crash log", mail.getSubject());
			assertEquals("dev@crash.example", mail.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals(null, mail.getRecipients(Message.RecipientType.BCC));
			Multipart parts = (Multipart) mail.getContent();
			assertEquals(3, parts.getCount());
			assertEquals("The log is attached.", parts.getBodyPart(0).getContent());
			Part attached = parts.getBodyPart(1);
			assertEquals(ExceptionHandler.CRASH_LOG_FILE_NAME, attached.getFileName());
			// A text part travels with CRLF line ends.
			assertEquals(text, new String(attached.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
			assertEquals("notes.txt", parts.getBodyPart(2).getFileName());
			assertEquals(1, ((Multipart) server.getReceivedMessages()[2].getContent()).getCount());
		} finally {
			server.stop();
		}
	}

	private static void crash(Throwable e) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw (RuntimeException) e;
		});
		thread.start();
		thread.join();
	}
}
