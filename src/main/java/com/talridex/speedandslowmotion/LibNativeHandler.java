/*
 * Loads the convertcore native library when the class initialises. It exposes a lazily created
 * single instance whose public time fields and continue flag the conversion service reads and
 * sets.
 */
package com.talridex.speedandslowmotion;

public final class LibNativeHandler{

    private static LibNativeHandler _instance = null;

    public int hours=0,mins=0,secs=0,current_video_hours=0,current_video_mins=0,current_video_secs=0;
    public int shouldContinueOtherFiles =1;
    
    

    private LibNativeHandler() {

    }

    public static LibNativeHandler getInstance() {
        if (_instance == null)
            _instance = new LibNativeHandler();
        return _instance;
    }

    static {

        System.loadLibrary("convertcore");
    }
    private  native boolean run(String[] args);
    public  native int updateVideoLangth();
	public  native int getProgress();
	public  native int stopConversionThread();
	
    public boolean process(String[] args) {

        // Puts "ffmpeg" first, so {"-i","a.mp4"} reaches run as {"ffmpeg","-i","a.mp4"}.
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ffmpeg";
        System.arraycopy(args, 0, cmd, 1, args.length);
        return run(cmd);
    }

}
