/*
 * Hosts a full-screen image gallery fragment for a list of answers passed in the intent extras.
 * onCreate sets the layout and then reads the extras. The fragment is added only when the answers
 * list is present. It receives the same extras bundle, not the clamped position computed here.
 */
package com.lormeza.ehelper.activity.homework.submitted;

import android.os.Bundle;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;
import com.lormeza.ehelper.fragment.homework.FullScreenImageGalleryFragment;
import com.lormeza.ehelper.model.Answers;

import java.util.List;

public class FullScreenImageGalleryActivity extends BaseFragmentActivity {
    private List<Answers> answers;
    private FullScreenImageGalleryFragment pagerFragment;
    private int selectedPos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_uploaded_homework_viewpager );
        getData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick( v );
    }

    private void getData()
    {
        Bundle bundle= getIntent().getExtras();
        if (bundle != null){
            answers = bundle.getParcelableArrayList("answers");
            selectedPos=bundle.getInt("selectedPosition", 0);
            if(answers!=null)
            {
                int answersSize=answers.size();
                // Clamps the position to the last index: with 3 answers and a selectedPosition of
                // 5 it becomes 2, and an empty list gives -1.
                selectedPos=selectedPos>=answersSize?answersSize-1:selectedPos ;
                initFragment();
            }
        }
    }

    private void initFragment()
    {
        // The null check keeps a repeated call on this instance from adding a second fragment to
        // container_body.
        if(pagerFragment==null)
        {
            pagerFragment=new FullScreenImageGalleryFragment();
            pagerFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container_body, pagerFragment).commit();
        }
    }
}
