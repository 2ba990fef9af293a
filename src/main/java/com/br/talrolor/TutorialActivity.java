/*
 * Shows a four-page tutorial in full screen without a title bar, using a ViewPager backed by an
 * inner adapter that keeps four pre-inflated layouts. The next and previous buttons move one page
 * with animation. The scroll callback sets the buttons and the indicator image for the current
 * position, and on the last page it replaces the next button with a finish button that opens
 * MainActivity and closes the tutorial.
 */
package com.br.talrolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TutorialActivity extends Activity{

    ImageView previousButton;
    ImageView nextButton;
    ImageView indicatorView;
    TextView finishButton;
    ViewPager pager;

    private void bindViews(){
        previousButton = (ImageView) findViewById(R.id.previous);
        indicatorView = (ImageView) findViewById(R.id.indicator);
        nextButton = (ImageView) findViewById(R.id.next);
        pager = (ViewPager) findViewById(R.id.pagerAdapter);
        finishButton = (TextView) findViewById(R.id.finish);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; called afterwards, Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);
        bindViews();

        // The pager starts on page 0, so the previous button is hidden before any scroll callback
        // has run.
        previousButton.setVisibility(View.INVISIBLE);

        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(TutorialActivity.this);

        pager.setAdapter(pagerAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // This runs in onPageScrolled, where position is the leftmost visible page. When
                // dragging back from page 3, position is already 2, so the finish button hides and
                // next reappears as soon as page 2 starts to show.
                if (position == 0){
                    previousButton.setVisibility(View.INVISIBLE);
                    indicatorView.setImageResource(R.drawable.one);
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                } else if (position == 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    indicatorView.setImageResource(R.drawable.two);
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                } else if (position == 2) {
                    previousButton.setVisibility(View.VISIBLE);
                    indicatorView.setImageResource(R.drawable.three);
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    indicatorView.setImageResource(R.drawable.four);
                    nextButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to 0..3, so moving past either end stays on the edge
                // page.
                pager.setCurrentItem(pager.getCurrentItem() +1, true);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes the tutorial from the back stack, so Back in MainActivity does
                // not return here.
                startActivity(new Intent(TutorialActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BrApplication.getInstance().trackScreen("Tutorial-Screen");
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Serves the same four views for the whole life of the pager instead of inflating a view for
     * each position.
     */
    private class TutorialPagerAdapter extends PagerAdapter {
        private LinearLayout page1 = null;
        private LinearLayout page2 = null;
        private LinearLayout page3 = null;
        private LinearLayout page4 = null;

        /**
         * Each layout is inflated once with no parent, so instantiateItem can attach it to the
         * pager later; with no parent, the root's layout attributes are not applied.
         */
        public TutorialPagerAdapter(Context context){

            LayoutInflater inflater = LayoutInflater.from(context);

            page1 = (LinearLayout) inflater.inflate(R.layout.one, null);
            page2 = (LinearLayout) inflater.inflate(R.layout.two, null);
            page3 = (LinearLayout) inflater.inflate(R.layout.three, null);
            page4 = (LinearLayout) inflater.inflate(R.layout.four, null);
        }


        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // getCount limits positions to 0..3, the only values getPage turns into a view.
            LinearLayout page = getPage(position);

            ((ViewPager) container).addView(page,0);

            // The page view is also the key object, and isViewFromObject matches the two by
            // identity.
            return page;
        }

        /**
         * Only detaches the view. The same instance is reused the next time that position is
         * shown, so its state is kept.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }


        /**
         * Maps positions 0 to 3 to the stored pages and returns null for any other position.
         */
        public LinearLayout getPage(int position) {

            LinearLayout page = null;

            switch (position) {
                case 0:
                    page = page1;
                    break;
                case 1:
                    page = page2;
                    break;
                case 2:
                    page = page3;
                    break;
                case 3:
                    page = page4;
                    break;
                default:
                    break;
            }

            return page;
        }

    }
}
