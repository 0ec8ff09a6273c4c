package com.github.jjobes.slidedatetimepicker.stringpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.R;
import com.github.jjobes.slidedatetimepicker.stringpicker.util.SharedPreferenceUtil;

public class SlideStringDialogFragment extends DialogFragment {

    public static final String TAG_SLIDE_STRING_DIALOG_FRAGMENT = "tagSlideStringDialogFragment";

    // The callback
    private static SlideStringListener mListener;

    // Data passed in and returned
    private String[] mPageNum;
    private String[] mImageType;
    private int mTheme;
    private int mCurrentPageNum;
    private int mCurrentImageType;
    private String mTitle;

    private boolean mIsDialogPageNumAndImageTypeFirstTime;

    // The string picker
    private CustomStringPicker mPickerPageNum;
    private CustomStringPicker mPickerImageType;

    // Views
    private FrameLayout mSlidingContainerLayout;
    private LinearLayout mSlidingTitleLayout;
    private LinearLayout mSlidingActionLayout;
    private View mButtonHorizontalDivider;
    private View mButtonVerticalDivider;
    private TextView mSlidingTitle;
    private TextView mPickerPaddingCenter;
    private Button mOkButton;
    private Button mCancelButton;
    private LinearLayout mLinearLayoutPicker;

    private Activity mContext;

    /**
     * Create a new instance of the string picker
     *
     * @param listener - Callback that we send the selected values to
     * @param pageNum - String list of page number
     * @param imageType - String list of image type
     * @param currentPageNum - The page number that we start at
     * @param currentImageType - The image type that we start at
     * @param theme - The theme we want to apply to the picker
     * @param title - The title we want to use
     */
    public static SlideStringDialogFragment newInstance(SlideStringListener listener,
                                                        String[] pageNum, String[] imageType,
                                                        int currentPageNum, int currentImageType,
                                                        int theme,String title) {

        // The listener is held in a static field rather than in the arguments Bundle, so it
        // survives recreation of this fragment but is shared by every instance; a later
        // newInstance() call replaces it for any dialog still showing.
        mListener = listener;

        SlideStringDialogFragment sddf = new SlideStringDialogFragment();

        Bundle args = new Bundle();

        // Pack the parameters into an arguments Bundle
        args.putStringArray("pageNum", pageNum);
        args.putStringArray("imageType", imageType);
        args.putInt("currentPageNum", currentPageNum);
        args.putInt("currentImageType", currentImageType);
        args.putInt("theme", theme);
        args.putString("title", title);

        sddf.setArguments(args);

        return sddf;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    /**
     * Use the Bundle arguments that were passed into the fragment to
     * initialize our values, theme and title
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // So orientation changes don't destroy the dialog
        setRetainInstance(true);

        unpackBundle();

        // Set the theme according to those passed in
        switch(mTheme) {
            // Holo Dark
            case SlideStringPicker.HOLO_DARK:
                setStyle(DialogFragment.STYLE_NO_TITLE,
                            R.style.Custom_Theme_Holo_Dialog_NoActionBar);
                break;

            // Holo Light
            case SlideStringPicker.HOLO_LIGHT:
                setStyle(DialogFragment.STYLE_NO_TITLE,
                            R.style.Custom_Theme_Holo_Light_Dialog_NoActionBar);
                break;

            case SlideStringPicker.CONTENT_OVERLAY:
                // The overlay style is used only while the first-time guide is pending; afterwards
                // this theme falls back to the plain Holo Light dialog style.
                if(mIsDialogPageNumAndImageTypeFirstTime){
                    // On the first showing with the content overlay theme the image type picker
                    // always starts at index 1, whatever value was passed in.
                    mCurrentImageType = 1;
                    setStyle(DialogFragment.STYLE_NO_TITLE,
                            R.style.Custom_Theme_Holo_Light_Dialog_NoActionBar_Content_Overlay);
                }else {
                    setStyle(DialogFragment.STYLE_NO_TITLE,
                            R.style.Custom_Theme_Holo_Light_Dialog_NoActionBar);
                }
                break;

            default:
                setStyle(DialogFragment.STYLE_NO_TITLE,
                            R.style.Custom_Theme_Holo_Light_Dialog_NoActionBar);
                break;
        }

    }

    /**
     * Set up the string pickers using the views we created
     * in the xml layout file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slide_string_picker, container);

        // Setup the views
        setupViews(v);

        // Customize some views
        customizeViews();

        // Init the string pickers
        initPicker();

        // Init the buttons
        initButtons();

        return v;
    }

    /**
     * Keep the retained dialog from being dismissed when its view is destroyed
     */
    @Override
    public void onDestroyView() {
        // Without clearing the dismiss message, the view teardown on an orientation change would
        // dismiss the retained dialog.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Unpack the arguments that were passed in through the newInstance()
     */
    private void unpackBundle() {
        Bundle args = getArguments();

        // Unpack the args
        mPageNum = args.getStringArray("pageNum");
        mImageType = args.getStringArray("imageType");
        mCurrentPageNum = args.getInt("currentPageNum");
        mCurrentImageType = args.getInt("currentImageType");
        mTheme = args.getInt("theme");
        mTitle = args.getString("title");

        // The first-time guide overlay is only used with the content overlay theme
        if(mTheme==SlideStringPicker.CONTENT_OVERLAY){
            // if first time
            mIsDialogPageNumAndImageTypeFirstTime = SharedPreferenceUtil.getBoolean(mContext,SharedPreferenceUtil.STORAGE_DIALOG_PAGE_NUM_AND_IMAGE_TYPE_FIRST_TIME,true);
        }else {
            mIsDialogPageNumAndImageTypeFirstTime = false;
        }
    }

    // Preserve references to views we need to access later
    private void setupViews(final View v) {
        mSlidingContainerLayout = (FrameLayout) v.findViewById(R.id.slidingContainerLayout);
        mButtonHorizontalDivider = v.findViewById(R.id.buttonHorizontalDivider);
        mButtonVerticalDivider = v.findViewById(R.id.buttonVerticalDivider);
        mOkButton = (Button) v.findViewById(R.id.okButton);
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mSlidingTitleLayout = (LinearLayout) v.findViewById(R.id.slidingTitleLayout);
        mSlidingActionLayout = (LinearLayout) v.findViewById(R.id.slidingActionLayout);
        mSlidingTitle = (TextView) v.findViewById(R.id.slidingTitle);
        mLinearLayoutPicker = (LinearLayout) v.findViewById(R.id.ll_picker);
        mPickerPaddingCenter = (TextView) v.findViewById(R.id.stringPicker_padding_center);
        mPickerPageNum = (CustomStringPicker) v.findViewById(R.id.stringPicker_PageNum);
        mPickerImageType = (CustomStringPicker) v.findViewById(R.id.stringPicker_ImageType);

        if(mTheme == SlideStringPicker.CONTENT_OVERLAY){
            TextView tvHelper = (TextView) v.findViewById(R.id.tv_helper);
            tvHelper.setVisibility(View.VISIBLE);
            tvHelper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        throw new NullPointerException(
                                "Listener no longer exists for mOkButton");
                    } else {
                        mListener.onPageAndImageTypeHelper();
                    }
                }
            });
            if (mIsDialogPageNumAndImageTypeFirstTime) {
                final TextView tvPlaceLeft = (TextView) v.findViewById(R.id.tv_place_left);
                final TextView tvPlaceRight = (TextView) v.findViewById(R.id.tv_place_right);
                final FrameLayout flMask = (FrameLayout) v.findViewById(R.id.fl_mask);
                final ShowMaskView smvContainer = (ShowMaskView) v.findViewById(R.id.smv_container);
                final FrameLayout flTipContainer = (FrameLayout) v.findViewById(R.id.fl_tip_container);
                flMask.setVisibility(View.VISIBLE);
                tvPlaceLeft.setVisibility(View.VISIBLE);
                tvPlaceRight.setVisibility(View.VISIBLE);

                flMask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is written only when the mask is tapped, so closing the dialog
                        // another way leaves the guide pending for the next showing.
                        flMask.setVisibility(View.GONE);
                        mIsDialogPageNumAndImageTypeFirstTime = false;
                        SharedPreferenceUtil.putBoolean(mContext,
                                SharedPreferenceUtil.STORAGE_DIALOG_PAGE_NUM_AND_IMAGE_TYPE_FIRST_TIME, false);
                    }
                });
                mSlidingTitleLayout.setBackgroundResource(R.color.white);
                mSlidingActionLayout.setBackgroundResource(R.color.white);
                mLinearLayoutPicker.setBackgroundResource(R.color.white);
                // Run after layout so the sizes have been measured
                mSlidingContainerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // getting screen dimension
                        DisplayMetrics dm = new DisplayMetrics();
                        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // get the screen offset above the container (mSlidingContainerLayout)
                        int containerHeight = dm.heightPixels - mSlidingContainerLayout.getMeasuredHeight();
                        // get the location of the ImageTypePicker (widget)
                        int[] location = new int[2];
                        mPickerImageType.getLocationOnScreen(location);
                        int width = mPickerImageType.getWidth();
                        int height = mPickerImageType.getHeight();
                        // calculate the location-y
                        int tipContainerHeight = location[1] - containerHeight;
                        // reset the TipContainer Height
                        flTipContainer.getLayoutParams().height = tipContainerHeight;
                        flTipContainer.requestLayout();
                        // update the ShowMaskView
                        smvContainer.setRect(location[0], tipContainerHeight, location[0] + width, tipContainerHeight + height);
                        smvContainer.invalidate();
                    }
                });
            }
        }
    }

    private void customizeViews() {
        // Set divider line colors
        int lineColor;

        // Only Holo Dark gets the dark divider color; every other theme, including content
        // overlay, uses the light gray.
        if (mTheme == SlideStringPicker.HOLO_DARK)
            lineColor = getResources().getColor(R.color.gray_holo_dark);
        else
            lineColor = getResources().getColor(R.color.gray_holo_light);

        switch(mTheme) {
            // Holo Dark
            case SlideStringPicker.HOLO_DARK:
                mButtonHorizontalDivider.setBackgroundColor(lineColor);
                mButtonVerticalDivider.setBackgroundColor(lineColor);
                break;

            // Holo Light
            case SlideStringPicker.HOLO_LIGHT:
                mButtonHorizontalDivider.setBackgroundColor(lineColor);
                mButtonVerticalDivider.setBackgroundColor(lineColor);
                break;

            default:
                mButtonHorizontalDivider.setBackgroundColor(getResources().getColor(R.color.gray_holo_light));
                mButtonVerticalDivider.setBackgroundColor(getResources().getColor(R.color.gray_holo_light));
                break;
        }

        // Set title
        if (mTitle == null) {
            mSlidingTitleLayout.setVisibility(View.GONE);
        } else {
            mSlidingTitle.setText(mTitle);
            mSlidingTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize the page number and image type pickers and show the
     * center padding only when both are visible
     */
    private void initPicker() {
        setPickerInfo(mPickerPageNum,mPageNum,mCurrentPageNum);
        setPickerInfo(mPickerImageType,mImageType,mCurrentImageType);
        // The center padding appears only when both pickers are shown, so a single picker has no
        // gap beside it.
        if(mPickerImageType.getVisibility()!= View.GONE&&mPickerPageNum.getVisibility()!= View.GONE){
            mPickerPaddingCenter.setVisibility(View.VISIBLE);
        }else {
            mPickerPaddingCenter.setVisibility(View.GONE);
        }
    }

    private void setPickerInfo(CustomStringPicker picker,String[] stringArray,int initialValue){
        // A null or empty array hides the picker. Its getValue() still goes to the listener on OK.
        if(stringArray!=null && stringArray.length>0){
            // Blocking descendant focus stops the picker's inner text field from taking focus and
            // opening the soft keyboard.
            picker.setDescendantFocusability(CustomStringPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(0);
            // Values are indices into stringArray, so the range is 0 to length - 1 and
            // setValue(initialValue) must fall inside it.
            picker.setMaxValue(stringArray.length - 1);
            picker.setDisplayedValues(stringArray);
            picker.setWrapSelectorWheel(false);
            picker.setValue(initialValue);
            picker.setVisibility(View.VISIBLE);
        }else {
            picker.setVisibility(View.GONE);
        }
    }
    /**
     * Notify the caller through the listener with the selected values when
     * the user clicks the OK button, or of the cancel when Cancel is clicked
     */
    private void initButtons() {
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    throw new NullPointerException(
                            "Listener no longer exists for mOkButton");
                } else {
                    // The listener receives selected indices, not strings; the caller maps them
                    // back through its own arrays.
                    mListener.onPageAndImageTypeSet(mPickerPageNum.getValue(),mPickerImageType.getValue());
                    dismiss();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    throw new NullPointerException(
                            "Listener no longer exists for mCancelButton");
                } else {
                    mListener.onPageAndImageTypeCancel();
                    dismiss();
                }
            }
        });
    }

    /**
     * When the dialog is canceled, just call into the callback.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mListener == null) {
            throw new NullPointerException(
                    "Listener no longer exists in onCancel()");
        } else {
            // A back press or outside tap reaches the listener here, while the Cancel button calls
            // the listener directly before dismiss().
            mListener.onPageAndImageTypeCancel();
        }
    }
}
