/*
 * Supplies a GridView with one cell per entry of a directory listing taken once in the
 * constructor. Each cell shows a thumbnail decoded from that file's path, plus the file name.
 * Positions index the stored array directly, while getItem and getItemId return placeholders.
 */
package com.talridex.speedandslowmotion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * 
 * This class used to load thumb of each video in a GridView
 *
 */
public class MyVideosAdapter extends BaseAdapter {
	 private LayoutInflater inflater;  
	    private Context mContext;
	    private TextView title;
		Resources res;
		private ImageView videoThumbnail;
		File storageFolder;
		File listFile[];

	    public MyVideosAdapter(Context c, File dir) {
	        mContext = c;
	        res = mContext.getResources();
	        
	        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	        
	        storageFolder = dir;
	        // Files added later do not appear until a new adapter is built. listFiles returns null
	        // when dir is not a readable directory, and getCount then dereferences that null.
	        listFile = storageFolder.listFiles();
	    }

	    public int getCount() {
	        return listFile.length;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // show the thumbnail and name of the video at this position
		public View getView(int position, View convertView, ViewGroup parent) {
	    	 	View view = inflater.inflate(R.layout.grid_video_item, null);
	            if (convertView != null) {
	            	view = convertView;
	            }
	            videoThumbnail=(ImageView)view.findViewById(R.id.video_thumb);
	    		title = (TextView)view.findViewById(R.id.video_title);
	    		
	    		// The thumbnail is decoded synchronously on every call, and a null result for an
	    		// unreadable file clears the image.
	    		Bitmap thumb_image = ThumbnailUtils.createVideoThumbnail(
	    					listFile[position].getAbsolutePath(),
	    		                MediaStore.Images.Thumbnails.MINI_KIND);
	    		
	    		String tempName = listFile[position].getName();
	    		
	    		title.setText(tempName);
	    		videoThumbnail.setImageBitmap(thumb_image);

	            return view;
	        }
}
