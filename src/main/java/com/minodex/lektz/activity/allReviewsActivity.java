/*
 * Shows every review of one book in a scrolling list, taking the book from the static
 * Common.allReviewsBean, which has to be filled before this screen opens. onCreate copies that
 * bean's name into the title and its review list into reviewList, then hands the list to
 * ReviewAdapter. The adapter builds one row per review and reads reviewList and allReviewsBean
 * straight from the activity. Only the first row also shows the book's overall star image and
 * rating text. If loading the bean fails, the exception is printed and the list is left without an
 * adapter, but the back button still works.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.ReviewBean;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

/**
 * Screen listing all reviews of one book, with a back button that closes it.
 */
public class allReviewsActivity extends Activity {
	BookDetailBean allReviewsBean;
	/**
	 * tvreviewDesc is overwritten by each getView call, so it holds the description view of
	 * whichever row was built last.
	 */
	TextView titleText, tvreviewDesc;
	ListView lvReview;
	/**
	 * Starts as an empty list so that getCount returns 0 rather than failing if onCreate never
	 * replaces it.
	 */
	ArrayList<ReviewBean> reviewList = new ArrayList<ReviewBean>();
	Button bBack;
	ImageView ivRevRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allreviews);

        // Looked up outside the try block so the back button is wired even when the bean cannot be
        // loaded.
        bBack = (Button) findViewById(R.id.bBack);
        try
		{
	        lvReview = (ListView) findViewById(R.id.lvReview);
	        titleText = (TextView) findViewById(R.id.titleText);

			// If the static bean is null, the next line throws, the catch below prints it, and no
			// adapter is set, so the list stays blank.
			allReviewsBean = Common.allReviewsBean;
	        titleText.setText(allReviewsBean.getBookName());
	        // Replaces the initial empty list; getCount and getView both read this field, so list
	        // positions match indexes in it.
	        reviewList  = allReviewsBean.getReviewList();	            
	        lvReview.setAdapter(new ReviewAdapter());
		}
		catch(Exception E)
		{
			E.printStackTrace();	
		}
        bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});

        
     }

    /**
     * Builds each list row straight from reviewList by position; item lookup through getItem and
     * getItemId is not used by the rows themselves.
     */
    class ReviewAdapter extends BaseAdapter
    {

		@Override
		public int getCount() {
			return reviewList.size();		
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

                // A fresh row is inflated on every call and convertView is ignored, so each row's
                // views, including the header's visibility, are set from scratch.
                final LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = li.inflate(R.layout.reviewlist_viewall, null);        

                ImageView reviewRating= (ImageView) view.findViewById(R.id.ivRevRating);
                TextView tvReviewRating= (TextView) view.findViewById(R.id.tvRevRating);
                LinearLayout lvrating = (LinearLayout) view.findViewById(R.id.lvrating);
                LinearLayout lvFooter = (LinearLayout) view.findViewById(R.id.lvFooterRev);
                LinearLayout lvHeader = (LinearLayout) view.findViewById(R.id.lvHeaderRev);

                // Only the first row shows the book's overall rating
                if(position==0)
                {
                	try
                	{
                		double rating ;  
                   	 	// The literal text "null" or an empty string counts as no rating; anything
                   	 	// that does not parse as digits throws NumberFormatException and lands in
                   	 	// the catch below.
                   	 	if(allReviewsBean.getRating().equals("null") || allReviewsBean.getRating().isEmpty()){
                	   	    rating = 0.0;
                	   	}else{
                	   		// Any fractional part rounds to the next half star
                	   		String[] temp = String.valueOf(allReviewsBean.getRating()).split("\\.");
                  	    	// Any non-zero fractional digit rounds up to the next half: "3.2"
                  	    	// gives 3.5, "3.5" gives 3.5, "4.0" gives 4.0. A value without a dot,
                  	    	// such as "4", has no fractional part and gives 4.0.
                  	    	int[] numbers = {Integer.parseInt(temp[0]), temp.length > 1 ? Integer.parseInt(temp[1]) : 0};
                  	    	// Only the numeric value of the digits after the dot is tested, so
                  	    	// "4.05" and "4.25" both give 4.5, and "5.3" gives 5.5.
                  	    	if(numbers[1]>0){
                  	    		rating = numbers[0]+0.5;
                  	    	}else{
                  	    		rating = (double) numbers[0];
                  	    	}
                	   	}
                	 	
                	 	// "0" is checked here because a rating of 0.0 matches none of the branches
                	 	// below; a value above 5, such as 5.5, matches none either and keeps the
                	 	// layout's default image.
                	 	if(allReviewsBean.getRating().equals("null")||allReviewsBean.getRating().equals("0")||allReviewsBean.getRating().isEmpty()){
                	 		reviewRating.setImageResource(R.drawable.rt_0);
                		}
                	 	else{
                	 		 // Exact double comparison works here because rating is always a whole
                	 		 // number or a whole number plus 0.5, and both are represented
                	 		 // exactly.
                	 		 if(rating == 0.5)
               			 {
               				reviewRating.setImageResource(R.drawable.rt_0_5);
               			 }
                			 
               			 else if(rating == 1.0)
               			 {
               				reviewRating.setImageResource(R.drawable.rt_1);
               			 }
               			 else if(rating == 1.5)
                   		 {
                   			reviewRating.setImageResource(R.drawable.rt_1_5);
                   		 }
               			 else if(rating == 2.0)
               			 {
               				reviewRating.setImageResource(R.drawable.rt_2);
               			 }
               			 else if(rating == 2.5)
             			 {
             				reviewRating.setImageResource(R.drawable.rt_2_5);
             			 }
             			 else if(rating == 3.0)
             			 {
             				reviewRating.setImageResource(R.drawable.rt_3);
             			 }
             			 else if(rating == 3.5)
             			 {
             				reviewRating.setImageResource(R.drawable.rt_3_5);
             			 }
               			 else if(rating == 4.0)
               			 {
               				reviewRating.setImageResource(R.drawable.rt_4);
               			 }
               			else if(rating == 4.5)
              			 {
              				reviewRating.setImageResource(R.drawable.rt_4_5);
              			 }
               			 else if(rating == 5.0)
               			 {
               				reviewRating.setImageResource(R.drawable.rt_5);
               			 }
					}
                	 
                	 // The text shows the raw rating string, so "3.2" appears as 3.2 next to a
                	 // 3.5-star image.
                	 if(allReviewsBean.getRating().equals("null")){
                 		tvReviewRating.setText("0");
                 	}
                 	else{
                 		tvReviewRating.setText(allReviewsBean.getRating());
                 	}
                	 
                	lvrating.setVisibility(view.VISIBLE);
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                }
                else
                {
                	// All rows after the first hide the overall rating block.
                	lvrating.setVisibility(view.GONE);
                }
                	
                LinearLayout ll;
                ll = (LinearLayout) view.findViewById(R.id.lvReviewList);
                
                TextView userNameRev = (TextView)view.findViewById(R.id.tvUserNameRev);
                TextView revDate = (TextView)view.findViewById(R.id.tvDate);
                TextView revTitle = (TextView)view.findViewById(R.id.tvreviewTitle);
                tvreviewDesc = (TextView)view.findViewById(R.id.tvreviewDesc);
                
                tvreviewDesc.setText(reviewList.get(position).getRevContent());
                revTitle.setText(reviewList.get(position).getRevTitle());
                // Each '-' in the date string is shown as '/'.
                revDate.setText(reviewList.get(position).getDate().replace("-","/"));
                userNameRev.setText(reviewList.get(position).getRevUserName());
                
                ImageView ivRatingRev = (ImageView) view.findViewById(R.id.ivRatingRev);
                
                
                // Only the exact strings "null" and "1" to "5" pick an image; any other value,
                // such as "0" or "3.5", leaves the image as inflated.
                if(reviewList .get(position).getRevRating().equals("null"))
                    ivRatingRev.setImageResource(R.drawable.rt_0);
                else if(reviewList .get(position).getRevRating().equals("1"))
                    ivRatingRev.setImageResource(R.drawable.rt_1);
                else if(reviewList .get(position).getRevRating().equals("2"))
                    ivRatingRev.setImageResource(R.drawable.rt_2);
                else if(reviewList .get(position).getRevRating().equals("3"))
                    ivRatingRev.setImageResource(R.drawable.rt_3);
                else if(reviewList .get(position).getRevRating().equals("4"))
                    ivRatingRev.setImageResource(R.drawable.rt_4);
                else if(reviewList .get(position).getRevRating().equals("5"))
                    ivRatingRev.setImageResource(R.drawable.rt_5);

                return view;
         }
    }       


 }
