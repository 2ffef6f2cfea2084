/*
 * Shows the user's businesses one card at a time, records a rating for each, and then leaves
 * onboarding for the main screen. onCreate loads the businesses into a pager of cards and builds
 * one progress dot per business. Each tap on a rating image stores that rating for the current
 * card, advances the pager, and marks the matching dot and the "n / N" text. businessProgressCount
 * and the per-rating tallies are shared state: onClick updates them and closeTheView reports them.
 * Reaching the last card, or tapping the back layout, calls closeTheView, which logs a summary,
 * starts the upload task and replaces the task stack with MainActivity.
 */
package com.selvabex.myheroes.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.BusinessCardData;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.tasks.SendOrgenizDataTask;
import com.selvabex.myheroes.util.CustomViewPager;
import com.selvabex.myheroes.util.DepthPageTransformer;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.FontUtils.Font;
import com.selvabex.myheroes.util.ReviewQuality;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrganizeBusinesses extends Activity implements View.OnClickListener
{
    MyPagerAdapter myPagerAdapter;
    CustomViewPager viewPager;
    ImageView imgHero,imgGood,imgNon;

    private TextView progressText;

    /**
     * Per-rating tallies, reported in the summary built by closeTheView.
     */
    private int businessCountHero;
    private int businessCountGood;
    private int businessCountNoOpinion;
    private int businessCountRemove;
    /**
     * Number of businesses loaded in onCreate; it sizes the dot row, the progress text and the
     * last-card check.
     */
    private int businessCount;
    /**
     * Index of the last rated card. It starts at -1 so the first tap moves it to 0, and it is used
     * as the dot tag to mark.
     */
    private int businessProgressCount;

    boolean lastPageChange = false;
    private LinearLayout progressLinearLayout;
    private HorizontalScrollView progressHorizontalScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Marks onboarding step 5 as the current page.
        HeroesPreferenceHelper.instance().setPreference("step_page", 5);
        setContentView(R.layout.organize);

        businessCountRemove   = 0;
        businessCountNoOpinion= 0;
        businessCountGood  = 0;
        businessCountHero  = 0;
        businessProgressCount = -1;

        LinearLayout backButton = (LinearLayout)findViewById(R.id.backLayout);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Leaving early reports completed = 0; finishing the last card reports 1.
                closeTheView(0);
            }
        });

        ArrayList<BusinessCardData> al = new ArrayList<BusinessCardData>();
        ArrayList<BusinessData> businessArr = ApplicationManager.instance().getAllMyBusiness();
        businessCount = businessArr.size();

        for ( BusinessData card : businessArr )
        {
            // Prefers the mobile number, falls back to the work number, and leaves an empty string
            // when both are empty. Both fields must be non-null, because isEmpty is called on
            // them.
            String tel = "";

            if ( !card.businessTelMobile.isEmpty() )
                tel = card.businessTelMobile;
            else
            if ( !card.businessTelWork.isEmpty() )
                tel = card.businessTelWork;

            al.add( new BusinessCardData(card.businessCategoryName,
                    card.businessAddress,
                    card.businessOwnerName,
                    card.businessName,
                    tel,
                    card.businessId));
        }

        progressText = (TextView) findViewById(R.id.progressText);
        FontUtils.setFontForTextView(progressText, Font.ROBOTO_MEDIUM);
        // progressLinearLayout is still null at this point, since the dots are built later by
        // setProgressDot. This call therefore must pass -1, which only sets the "0 / N" text.
        updateProgressView(-1, ReviewQuality.NON);

        viewPager = (CustomViewPager)findViewById(R.id.myviewpager);
        viewPager.setScrollDurationFactor(12);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        myPagerAdapter = new MyPagerAdapter( al );
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                lastPageChange = false;
            }
        });

        // All three rating images share onClick, which tells them apart by view id.
        imgHero = (ImageView) findViewById(R.id.imgHero);
        imgHero.setOnClickListener(this);

        imgGood = (ImageView) findViewById(R.id.imgGood);
        imgGood.setOnClickListener(this);

        imgNon = (ImageView) findViewById(R.id.imgNon);
        imgNon.setOnClickListener(this);

        setProgressDot();
        HeroesApp.appseeSetScreen("Organize Businesses");
    }

    /**
     * Builds one dot per business inside the horizontal scroll view. Each dot is tagged with its
     * Integer index so that updateProgressView can find it with findViewWithTag. With no
     * businesses, an empty row is added.
     */
    private void setProgressDot()
    {
        progressHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.progressHorizontalScrollView);
        progressLinearLayout = new LinearLayout(this);
        progressLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for ( int i=0; i<businessCount; i++ )
        {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.setMargins(10, 0, 10, 0);
            lp.gravity = Gravity.BOTTOM;
            imageView.setLayoutParams(lp);
            imageView.setTag(i);
            imageView.setImageResource(R.drawable.icn_organize_notrated);

            progressLinearLayout.addView(imageView);
        }

        progressHorizontalScrollView.addView(progressLinearLayout);
    }

    @Override
    public void onClick(View v)
    {
        // Incremented before the switch so this tap's index matches the card being rated; the
        // first tap uses index 0.
        businessProgressCount++;
        ReviewQuality reviewQuality = ReviewQuality.NON;

        // Each branch animates its image, bumps its tally, stores the rating and advances. On the
        // last card, updateBusinessRank has already called closeTheView before the progress view
        // is updated below.
        switch(v.getId())
        {
            case R.id.imgGood:
                setShrinkAnimation( imgGood );
                businessCountGood++;
                updateBusinessRank( ReviewQuality.GOOD );
                reviewQuality = ReviewQuality.GOOD;
                break;

            case R.id.imgHero:
                setShrinkAnimation( imgHero );
                businessCountHero++;
                updateBusinessRank( ReviewQuality.HERO );
                reviewQuality = ReviewQuality.HERO;
                break;

            case R.id.imgNon:
                setShrinkAnimation( imgNon );
                businessCountNoOpinion++;
                updateBusinessRank( ReviewQuality.NON );
                reviewQuality = ReviewQuality.NON;
                break;
        }

        updateProgressView(businessProgressCount, reviewQuality);
    }

    private void updateBusinessRank( ReviewQuality reviewQuality )
    {
        // The rating applies to whichever card the pager is showing at the moment of the tap.
        int currentPosition = viewPager.getCurrentItem();

        // Any failure while looking up or storing the rating is swallowed, so the pager still
        // advances.
        try {
                BusinessCardData businessCardData = myPagerAdapter.getObject(currentPosition);
                ApplicationManager.instance().setBusinessQualityById(businessCardData.businessId,
                                                             reviewQuality,
                                                             HeroesPreferenceHelper.instance().getUserId());
            }catch (Exception e) {}

        // Example with 3 businesses: taps at positions 0 and 1 move the pager forward. The tap at
        // position 2 gives 2 + 1 == 3 and closes the screen with completed = 1.
        if ( currentPosition+1 == businessCount  )
        {
            closeTheView(1);
        }
        else {
            viewPager.setCurrentItem(currentPosition + 1);
        }
    }

    private void updateProgressView(int count,  ReviewQuality reviewQualit)
    {
        // count is the zero-based index of the dot to mark, or -1 to set only the initial text.
        if ( count > -1 )
        {
            try {
                    // Dots were tagged with Integer objects and findViewWithTag compares tags with
                    // equals, so the autoboxed count matches the dot at that index. If no dot
                    // matches, the null dereference is caught and only the text is updated.
                    ImageView imageView = (ImageView)progressLinearLayout.findViewWithTag(count);
                    
                    // HERO gets the hero icon; GOOD, NON and any other value get the good icon.
                    switch(reviewQualit)
                    {
                        case HERO:
                            imageView.setImageResource(R.drawable.icn_organize_hero);
                            break;
                            
                        case GOOD:
                            imageView.setImageResource(R.drawable.icn_organize_good);
                            break;
                            
                        case NON:
                            imageView.setImageResource(R.drawable.icn_organize_good);
                            break;
                            
                        default:
                            imageView.setImageResource(R.drawable.icn_organize_good);
                        }

                    // getLocalVisibleRect overwrites scrollBounds and returns false when no part
                    // of the dot is on screen. In that case the row scrolls 300 px to the right.
                    Rect scrollBounds = new Rect();
                    progressHorizontalScrollView.getHitRect(scrollBounds);

                    if (!imageView.getLocalVisibleRect(scrollBounds)) {
                        progressHorizontalScrollView.smoothScrollBy(300, 0);
                    }
            }catch (Exception e){}

            // The shown text is one-based, so index 0 displays "1 / N".
            count++;
            progressText.setText(count + " / " + businessCount );
        }
        else
        {
            progressText.setText( "0 / " + businessCount );
        }
    }

    private void closeTheView(int completed)
    {
        // Produces a line such as "Business: 3, Heros: 1, Good: 1, No Opinion;1, Remove: 0" for
        // the analytics payload.
        String summery = "Business: " + businessCount +
                ", Heros: " + businessCountHero +
                ", Good: " + businessCountGood +
                ", No Opinion;" + businessCountNoOpinion +
                ", Remove: " + businessCountRemove;

        // LinkedHashMap keeps Name ahead of Summery, in insertion order.
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        data.put("Name", HeroesPreferenceHelper.instance().getUserName());
        data.put("Summery", summery);

        LogSender.sendAnalyticsJsonData("Organize", "OrganizeSummarize", data, false);

        // The upload task is started and the screen is left straight away, without waiting for the
        // task to finish.
        sendOrgenizeSummery( completed );
        goToNextPage();
    }

    private void sendOrgenizeSummery(int completed)
    {
        SendOrgenizDataTask task = new SendOrgenizDataTask( null, completed );
        task.execute();
    }

    private void goToNextPage()
    {
        // Clearing first_time marks onboarding as finished.
        HeroesPreferenceHelper.instance().setPreference("first_time", false );

        Intent i = new Intent(OrganizeBusinesses.this, MainActivity.class);

        // Check if we have friends in group:
        int activeUser = ApplicationManager.instance().getActiveFriendGroupSize();

        // FirstFlow is added only when the active friend group is non-empty.
        if ( activeUser > 0 ) i.putExtra("FirstFlow", true);

        // NEW_TASK together with CLEAR_TASK drops every activity in the task, including the
        // earlier onboarding screens. MainActivity becomes the root, so back does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Each page is a freshly inflated card view that also serves as its own page key. That makes
     * isViewFromObject an identity check and lets destroyItem simply remove the view.
     */
    private class MyPagerAdapter extends PagerAdapter
    {
        private ArrayList<BusinessCardData> bussinessArr;

        public MyPagerAdapter( ArrayList<BusinessCardData> arr )
        {
            bussinessArr = arr;
        }

        @Override
        public int getCount()
        {
            return bussinessArr.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Inflated with attachToRoot false and then added to the container explicitly below,
            // as PagerAdapter requires of instantiateItem.
            final View convertView = LayoutInflater.from(OrganizeBusinesses.this).inflate(R.layout.organize_card, container, false);
            FontUtils.setFontForChilds((ViewGroup)convertView, Font.ROBOTO_MEDIUM);

            BusinessCardData businessCardData = bussinessArr.get( position );

            TextView tv = (TextView)convertView.findViewById(R.id.categotyName);
            tv.setText(businessCardData.getCategory());

            tv = (TextView) convertView.findViewById(R.id.businessOwnerName);
            tv.setText(businessCardData.getBusinessUserName());

            tv = (TextView) convertView.findViewById(R.id.businessName);
            // A period is appended to the business name for display.
            tv.setText(businessCardData.getBusinessName() + ".");

            tv = (TextView) convertView.findViewById(R.id.businessAddress);
            tv.setText(businessCardData.getAddress());

            convertView.setTranslationX( (convertView.getWidth() * -1) * position);

            container.addView(convertView);

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list; updateBusinessRank
         * catches it.
         */
        public BusinessCardData getObject(int position)
        {
            return bussinessArr.get(position);
        }
    }

    /**
     * Plays a 250 ms shrink to 80 % around the view's centre. The end listener of that animation
     * then starts a 250 ms grow back to full size, about half a second in all.
     */
    private void setShrinkAnimation(final View v)
    {
        /** Grow */
        final ScaleAnimation scaleAnim2 = new ScaleAnimation(0.8f , 1.0f, 0.8f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim2.setDuration(250);

        /** Shrink */
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f , 0.8f, 1.0f,0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(250);

        v.setAnimation(scaleAnim);
        v.startAnimation(scaleAnim);

        scaleAnim2.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        /** In this listener it will start next animation, i.e scaleAnim2 */
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The grow animation is attached to the view and started as soon as the shrink
                // ends.
                v.setAnimation(scaleAnim2);

                scaleAnim2.start();
            }
        });
    }
}
