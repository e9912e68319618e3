/*
 * Builds FFmpeg argument arrays, without the program name, for speeding up or slowing down a
 * trimmed clip and for re-encoding to H.264 and AAC. It also classifies file extensions and drops
 * an entry from a string array. The speed methods turn a user step into a timestamp multiplier for
 * the video filter and a matching audio tempo chain.
 */
package com.talridex.speedandslowmotion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CommandsHandler {
/**
 * @param speed POSITIVE
 * @return FFMPEG statement
 */
public static String[] speedUp(String input, String output,String begin,
		String duration,String speed,String audio){
	
		// The step is parsed as an int, so text such as "2.5" throws NumberFormatException. Steps
		// 0, 1 and 2 map to the gentle factors 1, 1.25 and 1.375, and steps above 2 are halved, so
		// step 4 gives 2x and step 8 gives 4x.
		float mSpeed = Integer.parseInt(speed);
		
		
		if(mSpeed == 2){
			mSpeed = 1.375f;
		}
		
		if(mSpeed == 1){
			mSpeed = 1.25f;
		}

		if(mSpeed == 0){
			mSpeed = 1;
		}
		if (mSpeed > 2){
	
		mSpeed = mSpeed/2f;
		}
		// setpts scales timestamps by 1/factor and atempo by the factor, which keeps audio in
		// step. For example, step 8 gives factor 4, setpts=0.25*PTS and tempo 4. That tempo is
		// above 2, so it is split into two atempo=2.0 stages, because one atempo stage accepts at
		// most 2.
		float ptsValue = (1/(mSpeed));
		float tempo = (1/ptsValue);
		
		
		String tempo_atemo = "";
		if(tempo > 2f)
			tempo_atemo = "atempo="+ (tempo/2f) +",atempo="+(tempo/2f);
		else	
			tempo_atemo = "atempo="+ (tempo);
		
	String[] statment = {"-y","-i",input,"-ss",begin,"-t",duration,"-filter:v","setpts="+ptsValue+"*PTS","-an"
		,"-crf","19","-preset","ultrafast","-strict","experimental",output};
	// Audio is kept only for the exact string "YES". Any other value uses -an to drop it, and a
	// null value throws.
	if(audio.equals("YES")){
		statment = new String[] {"-y","-i",input,"-ss",begin,"-t",duration,"-filter:v","setpts="+ptsValue+"*PTS","-filter:a"
			,tempo_atemo,"-crf","19","-preset","ultrafast","-strict","experimental",output};
		}
	return statment;
}


/**
 * @return FFMPEG statement
 */
public static String[] slowDown(String input, String output,String begin,
		String duration,String speed,String audio){
		// Uses the same step mapping as speedUp, but the factor multiplies timestamps directly.
		// For example, step 8 gives factor 4, setpts=4.0*PTS and tempo 0.25, which is below 0.5
		// and so becomes two atempo=0.5 stages.
		float mSpeed = Integer.parseInt(speed);
	
		if(mSpeed == 2){
			mSpeed = 1.375f;
		}
		
		if(mSpeed == 1){
			mSpeed = 1.25f;
		}
		
		if(mSpeed == 0){
			mSpeed = 1;}
		
		if (mSpeed > 2){
		
		mSpeed = mSpeed/2f;
		}
		float ptsValue = (mSpeed);
		float tempo =  (1/ptsValue);
		String tempo_atemo = "";
		
		if(tempo < 0.5f )
			tempo_atemo = "atempo="+ (2f*tempo) +",atempo="+(2f*tempo);
		else
			tempo_atemo = "atempo="+ (tempo);
		
	String[] statment = {"-y","-i",input,"-ss",begin,"-t",duration,"-filter:v","setpts="+ptsValue+"*PTS","-an"
		,"-crf","19","-preset","ultrafast","-strict","experimental",output};
	if(audio.equals("YES")){
			statment = new String[] {"-y","-i",input,"-ss",begin,"-t",duration,"-filter:v","setpts="+ptsValue+"*PTS","-filter:a"
			,tempo_atemo,"-crf","19","-preset","ultrafast","-strict","experimental",output};
	}
	return statment;
}


/**
 * @return FFMPEG statment
 */
public static String[] convToMP4(String input, String output){
	String[] statment = {"-i",input, "-c:a", "aac", "-b:a", "128k", "-c:v", "libx264", "-crf", "19","-preset","ultrafast","-strict","experimental",output};
	return statment;
}


/**
 * @return FFMPEG statment
 */
public static String[] getVideoInfo(String input, String output,HashMap<String, String> options){
	// Builds only an overwrite flag and the input, with no output file.
	String[] statment = {"-y","-i",input};
	return statment;
}

/**
 * @return TRUE if it is audio file
 */
static boolean isAudio(String  extention){
	ArrayList<String> audioExtentions = new ArrayList<String>();
	
	audioExtentions.add("mp3");
	audioExtentions.add("aac");
	audioExtentions.add("ac3");
	audioExtentions.add("aiff");
	audioExtentions.add("ogg");
	audioExtentions.add("wma");
	audioExtentions.add("wav");
	
	// The match is exact and case-sensitive on an extension given without its dot, so "MP3" or
	// ".mp3" returns false.
	return audioExtentions.contains(extention);
	
}


/**
 * @return TRUE if it is video file
 */
static boolean isVideo(String  extention){
	ArrayList<String> videoExtentions = new ArrayList<String>();
	
	videoExtentions.add("mp4");
	videoExtentions.add("asf");
	videoExtentions.add("divx");
	videoExtentions.add("mkv");
	videoExtentions.add("mov");
	videoExtentions.add("mpg");
	videoExtentions.add("avi");
	videoExtentions.add("wmv");
	videoExtentions.add("flv");
	
	return videoExtentions.contains(extention);
}

/**
 * Returns a new array without the first entry equal to value. Later duplicates stay, the input
 * array is left unchanged, and an absent value yields a plain copy.
 */
static String[] removeItem(String[] arr, String value){
	String[] reduced = arr;
	List<String> list = new ArrayList<String>();
	Collections.addAll(list, reduced);
	list.remove(value);
	reduced = list.toArray(new String[list.size()]);
	return reduced;
}
}
