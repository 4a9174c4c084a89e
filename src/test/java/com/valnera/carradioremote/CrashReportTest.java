/*
 * Checks crash capture and reporting end to end, with a local SMTP server standing in as the mail
 * host. Three thread crashes carrying two distinct messages must leave two stored records and the
 * crash screen on top. A second run of the Application start must then mail each unsent record,
 * mark it sent, and drop a record of another version. The server is built and started before each
 * test and stopped after it. Its handlers fill a shared mail list and count down a latch that the
 * test waits on.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.View;

import com.valnera.crash.CrashActivity;
import com.valnera.crash.CrashRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J16: crashes after the app started are stored once per stack text and shown; at the next start
 * the unsent 2.28 records are mailed to smtp.163.com:25 (this machine, through the test hosts
 * file) and marked sent, the other versions' records deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Filled on the server's message thread and read on the test thread, so every access locks on
     * the list itself.
     */
    private final List<String> mMails = new ArrayList<>();
    /**
     * Released after two deliveries, one per distinct crash message.
     */
    private final CountDownLatch mTwoMails = new CountDownLatch(2);
    private SMTPServer mSmtpServer;

    @Before
    public void startSmtpServer() throws Exception {
        // Listens on port 25 of the loopback address only. requireAuth makes the client log in,
        // and any user or password other than the pair checked below throws LoginFailedException,
        // so a mail is recorded only after a login with exactly that pair.
        mSmtpServer = SMTPServer.port(25)
                .bindAddress(InetAddress.getByName("127.0.0.1"))
                .hostName("smtp.163.com")
                .requireAuth()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
                    if (!user.equals("crash-sender@mail.example") || !password.equals("YOUR_SMTP_PASSWORD")) {
                        throw new LoginFailedException();
                    }
                }))
                .messageHandler((context, from, to, data) -> {
                    synchronized (mMails) {
                        // Each mail is kept as envelope sender, recipient and raw message in one
                        // string, so the asserts can search headers and body together.
                        mMails.add("FROM " + from + "\nTO " + to + "\n" + new String(data, StandardCharsets.UTF_8));
                    }
                    mTwoMails.countDown();
                })
                .build();
        mSmtpServer.start();
    }

    @After
    public void stopSmtpServer() {
        mSmtpServer.stop();
    }

    /**
     * Throws on a fresh thread and joins it, so the app's uncaught-exception handling has run
     * before the caller goes on.
     */
    private static void crashOnThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void crashIsStoredShownAndMailedAtNextStart() throws Exception {
        Phone phone = new Phone(true);
        Activity agree = phone.launch();

        crashOnThread("boom");
        // The repeated message gives the same stack text, so it must not add a second record.
        crashOnThread("boom");
        crashOnThread("bang");
        phone.settle();

        // The screen that was open before the crashes is finished by the crash handling.
        assertTrue(agree.isFinishing());
        List<CrashRecord> records = LitePal.findAll(CrashRecord.class);
        // Two records, not three: boom is stored once and bang once.
        assertEquals(2, records.size());
        Activity shown = phone.top();
        assertEquals(CrashActivity.class, shown.getClass());
        // The crashed process ends; on a phone the crash screen then comes up in a new one.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The crash screen shows the latest crash, bang.
        assertTrue(MainScreen.text(shown.findViewById(R.id.tv_content)).contains("IllegalStateException: bang"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_prompt).getVisibility());

        // The next start: the same data, a fresh Application start.
        new CrashRecord("2020-01-01-00-00-00", "2.27", "old").save();
        // The old-version record is saved before onCreate so that this start finds a record it
        // must delete rather than mail. Calling onCreate on the same Application keeps the
        // database from the first run.
        phone.app.onCreate();

        // CrashHandler mails each record on a thread of its own.
        mTwoMails.await(20, TimeUnit.SECONDS);
        // The result of await is not checked; a short wait shows up below as a size other than
        // two, with the joined mails as the failure message.
        String mails;
        synchronized (mMails) {
            mails = String.join("\n\n", mMails);
        }
        assertEquals(mails, 2, mMails.size());
        assertTrue(mails, mails.contains("TO crash-receiver@mail.example"));
        // The subject carries the time of the first record read before the restart.
        assertTrue(mails, mails.contains("Subject: zddz.carradioremote-" + records.get(0).time + "-Google"));
        assertTrue(mails, mails.contains("versionName=2.28"));
        assertTrue(mails, mails.contains("IllegalStateException: boom"));
        assertTrue(mails, mails.contains("IllegalStateException: bang"));
        // Read again after mailing: the 2.27 record is gone, and both that remain are 2.28 with
        // send set to 1.
        records = LitePal.findAll(CrashRecord.class);
        assertEquals(2, records.size());
        for (CrashRecord record : records) {
            assertEquals("2.28", record.version_name);
            assertEquals(1, record.send);
        }
    }
}
