/*
 * Shows the answer images in a swipeable full-screen pager, with a dot indicator kept on the
 * current page. onCreateView reads the answer list and the start position from the arguments and
 * sizes the pages from the display. It then attaches an adapter that builds one
 * FullScreenImageFragment per answer on demand and jumps to the start page. Swipes move the
 * indicator through onPageSelected, showing the fragment again refreshes the pages, and onDestroy
 * drops the views and the list.
 */
package com.lormeza.ehelper.fragment.homework;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.Zxing.Demo.view.ViewPagerIndicator;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.Answers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullScreenImageGalleryFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private final static String TAG = FullScreenImageGalleryFragment.class.getName();
	private ViewPagerIndicator indicator;
	private ViewPager viewPager;
	
	/**
	 * Filled from the arguments and shared with the adapter; its size sets both the number of
	 * indicator circles and the number of pages.
	 */
	private List<Answers> answersList;
	private int selectedPos;
	private GalleyAdapter galley;
	
	
	  protected int width;
	  protected int height;
	  

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_uploaded_homework_viewpager, container, false);
		// Must run before the indicator and the adapter are set up, because both read
		// answersList.size().
		getData();
		indicator = (ViewPagerIndicator)v.findViewById(R.id.viewpager_indicator);
		indicator.setCircleCount(answersList.size());
		viewPager = (ViewPager) v.findViewById(R.id.viewpager_image_galley);
		initWidthAndHeight();
		galley = new GalleyAdapter(getChildFragmentManager(), width, height);
		viewPager.setAdapter(galley);
		viewPager.addOnPageChangeListener(this);
		setCurrentPager(selectedPos);
		return v;
	}
	
	
	
	/**
	 * Reads the "answers" list and "selectedPosition", which defaults to 0; without arguments both
	 * fields keep their current values.
	 */
	private void getData() {
		Bundle data = getArguments();
		if (data != null) {
			answersList = data.getParcelableArrayList("answers");
			selectedPos = data.getInt("selectedPosition", 0);
		}
	}

	
	protected void initWidthAndHeight(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();  
		Point size = new Point();  
		display.getSize(size);  
		width = size.x;
		// Page height is the display height less 90 pixels (50 + 40), so a 1080x1920 display gives
		// 1080x1830.
		height = size.y - 50-40;
	}
	
	  /**
	   * Caches each created page fragment in a map keyed by position, so getItem returns the same
	   * instance for a position it has already built.
	   */
	  private class GalleyAdapter extends FragmentPagerAdapter {
	    private Map<Integer, FullScreenImageFragment> items;
	    private int width,height;
	    public GalleyAdapter(FragmentManager fm, int width, int height) {
	      super(fm);
	      items = new HashMap<Integer, FullScreenImageFragment>(answersList.size());
	      this.width = width;
	      this.height = height;
	    }

	    @Override
	    public Fragment getItem(int position) {
	      FullScreenImageFragment item = items.get(position);
	      if (null == item) {
	        item = new FullScreenImageFragment();
	        Bundle bundle = new Bundle();
			// Each page receives the answer's marked file and its own position as arguments.
			bundle.putString("markedFile", answersList.get(position).getMarked_file());
			bundle.putInt("position",position);
			item.setArguments(bundle);
			items.put(position, item);
	      }
	      return item;
	    }

	    public int getCount() {
	      return answersList.size();
	      
	    }
	    
	    /**
	     * POSITION_NONE tells the pager that every current page has changed, so
	     * notifyDataSetChanged makes it ask for the items again; those requests return the cached
	     * fragments.
	     */
	    @Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	  }
	  
	  
	/**
	 * Refreshes the pages each time the fragment becomes visible again after being hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			galley.notifyDataSetChanged();
		}
	}	
	  

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Moves the pager and the indicator together so they start in step; onPageSelected keeps them
	 * in step after swipes.
	 */
	public void setCurrentPager(int position) {
		viewPager.setCurrentItem(position);
		indicator.setSelectedItem(position);
	}

	public void onPageScrollStateChanged(int position) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		indicator.setSelectedItem(position);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		indicator.onDestroy();
		indicator = null;
		viewPager = null;
		galley = null;
		answersList = null;
	}
}
