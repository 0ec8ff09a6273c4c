package com.github.jjobes.slidedatetimepicker.stringpicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class SlideStringPicker {
    
    /**
     * The callback handler that is passed in here - when the user either 
     * picks values, or cancels, they are notified through this 
     */
    private SlideStringListener mListener;
    
    /**
     * The FragmentManager that this dialog fragment should belong to
     */
    private FragmentManager mFragmentManager;
    
    /**
     * The theme to use for creating the inner SlideStringDialogFragment
     */
    private int mTheme;
    
    /**
     * The page number values of the picker
     */
    private String[] mPageNum;
    
    /**
     * The string to display for the title
     */
    private String mTitle;
    
    /**
     * The image type values of the picker
     */
    private String[] mImageType;
    
    private int mCurrentPageNum;
    
    private int mCurrentImageType;
    
    
    /**
     * Create a new SlideStringPicker and remove the previous one if it exists
     * 
     * @param fm The FragmentManager that this dialog fragment should belong to
     */
    public SlideStringPicker(FragmentManager fm) {
        // If we don't remove the previous fragment first when the user changes
        // the screen orientation, we may end up with multiple dialogs at the same time.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(SlideStringDialogFragment.TAG_SLIDE_STRING_DIALOG_FRAGMENT);
        // A fragment under this tag comes from an earlier picker, for example one kept across a
        // configuration change, so only one dialog exists at a time.
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
        }
        
        mFragmentManager = fm;
    }
    
    /**
     * Set the listener that will get called when the user sets the values
     * 
     * @param listener SlideStringDialogFragment will call this to notify of the choices
     */
    public void setListener(SlideStringListener listener) {
        mListener = listener;
    }

    /**
     * Set the page number values to display in the picker
     * 
     * @param pageNum The page number values
     */
    public void setPageNum(String[] pageNum) {
        mPageNum = pageNum;
    }
    
    /**
     * Set the image type values to display in the picker
     * 
     * @param imageType The image type values
     */
    public void setImageType(String[] imageType) {
        mImageType = imageType;
    }
    
    /**
     * This is an index into the page number array, and it must lie within that array's range when
     * the picker is shown.
     */
    public void setCurrentPageNum(int currentPageNum){
        this.mCurrentPageNum = currentPageNum;
    }

    /**
     * This is an index into the image type array. With CONTENT_OVERLAY on the first-time showing
     * it is replaced by 1.
     */
    public void setCurrentImageType(int currentImageType){
        this.mCurrentImageType = currentImageType;
    }

    /**
     * Set the theme that the picker will display, if none is set then
     * the Holo Light style will be used
     * 
     * @param theme The theme the picker should display
     */
    public void setTheme(int theme) {
        mTheme = theme;
    }
    
    /**
     * Set the string that will be displayed by the picker for the title
     * 
     * @param title The string to display as the picker title
     */
    public void setTitle(String title) {
        mTitle = title;
    }
    
    /**
     * Use the passed in values to make a SlideStringDialogFragment appear
     * on screen
     */
    public void show() {
        // Make sure a listener was bound
        if (mListener == null) {
            throw new NullPointerException("Attempting to bind null listener to SlideStringPicker");
        }
        
        // Create the fragment using the values and the listener
        SlideStringDialogFragment fragment = SlideStringDialogFragment.newInstance(
                mListener,
                mPageNum,
                mImageType,
                mCurrentPageNum,
                mCurrentImageType,
                mTheme,
                mTitle
        );
        
        // Show the dialog
        fragment.show(mFragmentManager, SlideStringDialogFragment.TAG_SLIDE_STRING_DIALOG_FRAGMENT);
    }

    /**
     * Create SlideStringPicker instances using this Builder class
     */
    public static class Builder {
        private SlideStringListener listener;
        private FragmentManager fm;
        private int theme;
        private String[] pageNum;
        private String title;
        private String[] imageType;
        private int currentPageNum;
        private int currentImageType;
        /**
         * Build a SlideStringPicker instance using the FragmentManager
         * 
         * @param fm The FragmentManager that this dialog fragment should belong to
         */
        public Builder(FragmentManager fm) {
            this.fm = fm;
        }
        
        public Builder setListener(SlideStringListener listener) {
            this.listener = listener;
            return this;
        }
        
        public Builder setPageNum(String[] pageNum) {
            this.pageNum = pageNum;
            return this;
        }
        
        public Builder setImageType(String[] imageType) {
            this.imageType = imageType;
            return this;
        }
        
        public Builder setCurrentPageNum(int currentPageNum){
            this.currentPageNum = currentPageNum;
            return this;
        }
        public Builder setCurrentImageType(int currentImageType){
            this.currentImageType = currentImageType;
            return this;
        }
        
        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        public SlideStringPicker build() {
            // Building a picker removes any existing picker dialog at once, through the
            // constructor.
            SlideStringPicker instance = new SlideStringPicker(fm);

            // Set all values
            instance.setListener(listener);
            instance.setPageNum(pageNum);
            instance.setImageType(imageType);
            instance.setCurrentPageNum(currentPageNum);
            instance.setCurrentImageType(currentImageType);
            instance.setTheme(theme);
            instance.setTitle(title);
            
            return instance;
        }
    }
    
    /**
     * Holo Dark theme for the picker
     */
    public static final int HOLO_DARK = 1;
    
    /**
     * Holo Light theme for the picker
     */
    public static final int HOLO_LIGHT = 2;

    // Holo Light theme with a first-time guide overlay and a helper button
    public static final int CONTENT_OVERLAY = 3;

}
