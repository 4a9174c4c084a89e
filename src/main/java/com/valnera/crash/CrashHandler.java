/*
 * Installs itself as the process-wide uncaught-exception handler, stores each distinct crash trace
 * as a LitePal CrashRecord, and then opens CrashActivity with that trace. The app must call init
 * once with the application. init keeps the previous default handler as a fallback. It then walks
 * the stored records: unsent records tagged with the hard-coded version name are mailed on a
 * background thread, and records from any other version are deleted. mAutoSend controls both
 * storing and sending, and its value is also passed to the crash screen.
 */
package com.valnera.crash;

import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static CrashHandler   INSTANCE  = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private CrashApplication      mCrashApplication;
    /**
     * Used only to build the time string of new records, which sendCrash later puts into the mail
     * subject.
     */
    private DateFormat            mFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private boolean mAutoSend = true;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private CrashHandler() {
    }

    public void init(CrashApplication crashApplication) {
        // The old handler must be read before this one replaces it, or uncaughtException would
        // have nothing to fall back to.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mCrashApplication = crashApplication;
        List<CrashRecord> list = LitePal.findAll(CrashRecord.class);
        if(list != null){
            Iterator<CrashRecord> iterator = list.iterator();
            while (iterator.hasNext()){
                CrashRecord record = iterator.next();
                if(record.version_name.equals("2.28")){
                    // send 0 marks an unsent record. It is set to 1 and saved as soon as the mail
                    // thread starts, so a mail that fails is not tried again on the next start.
                    if(mAutoSend && record.send == 0){
                        sendCrash(record);
                        record.send = 1;
                        record.save();
                    }
                }else {
                    // Removing through the iterator keeps the in-memory list in step with the
                    // database and avoids a ConcurrentModificationException.
                    record.delete();
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false for a null throwable or when recording the crash fails;
        // only then does the previous handler run. Otherwise the process ends, as the main
        // looper may have died with the exception, and the crash screen starts in a new one.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Returns true only when the trace was built, stored and the crash screen started without any
     * exception; a null throwable returns false at once.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        try {
            StringWriter   stringWriter = new StringWriter();
            PrintWriter    printWriter  = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // After the full trace, each cause in the chain is printed again on its own.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String crash  = stringWriter.toString();
            if(mAutoSend){
                // Identical trace text is stored only once, so a repeated crash adds no record and
                // is never mailed twice.
                if(LitePal.where("crash =?",crash).findFirst(CrashRecord.class) == null) {
                    CrashRecord record = new CrashRecord(mFormatter.format(new Date()), "2.28", crash);
                    record.save();
                }
            }
            Intent intent = new Intent(mCrashApplication.getApplicationContext(), CrashActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("AUTO_SEND", mAutoSend);
            intent.putExtra("CRASH",crash);
            mCrashApplication.clearAllActivity();
            mCrashApplication.getApplicationContext().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs on a new thread because network I/O is not allowed on the main thread. The body is one
     * line of device details followed by the trace. Failures are only printed; init has already
     * marked the record as sent.
     */
    private void sendCrash(final CrashRecord crashRecord){
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    // Subject is the package name, the record's time and a fixed suffix, joined by
                    // hyphens.
                    String subject = mCrashApplication.getPackageName() + "-" + crashRecord.time + "-Google";
                    MailSender sender = new MailSender("smtp.163.com", "25");
                    sender.setMessage("crash-sender@mail.example",subject,new StringBuffer().append("versionName=2.28 versionSDK=" + Build.VERSION.SDK_INT + " MANUFACTURER=" + Build.MANUFACTURER + " MODEL=" + Build.MODEL + " CPU_ABI=" + Build.CPU_ABI + "\n").append(crashRecord.crash).toString());

                    sender.setRecipients(new String[] { "crash-receiver@mail.example" });
                    sender.sendEmail("crash-sender@mail.example", "YOUR_SMTP_PASSWORD");
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
