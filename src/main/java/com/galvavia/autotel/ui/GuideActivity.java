/*
 * Shows a full-screen onboarding pager built from a fixed array of four guide entries. Each entry
 * is inflated once into a page view, and an adapter adds and removes those same views. A circle
 * indicator bound to the pager follows the current page and jumps to a page when a circle is
 * tapped. A page-change listener fades the indicator out and the enter button in between the
 * second-to-last and last pages. Tapping the enter button opens the main screen if the user holds
 * a token, otherwise the login screen, then closes this activity and records that the first launch
 * is complete.
 */
package com.galvavia.autotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavia.autotel.R;
import com.galvavia.magicindicator.MagicIndicator;
import com.galvavia.magicindicator.ViewPagerHelper;
import com.galvavia.magicindicator.buildins.circlenavigator.CircleNavigator;
import com.galvavia.model.User;
import com.galvavia.support.SupportHelper.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    /**
     * Array order sets page order, and the length sets the fade thresholds in the listener: with
     * four items these are positions 2 and 3.
     */
    private GuideItem[] items = new GuideItem[]{
            new GuideItem(R.mipmap.guide0, "AI智能名片", "自销猫•AI智能名片", "一张名片助力企业销售、降低企业成本\n企业官网、商城一键分享，全面提升品牌曝光。"),
            new GuideItem(R.mipmap.guide1, "拓客", "微信小程序+智能AI客服", "连接10亿微信用户\u00a0监控来访客户动态\n推送潜在客户商机\u00a0提升企业销售业绩"),
            new GuideItem(R.mipmap.guide2, "裂变", "公众号文章+朋友圈转发", "企业公众号文章再次输出\n品牌形象凝聚扩大，分享带动潜在客户回访。"),
            new GuideItem(R.mipmap.guide3, "营销", "SCRM+精准画像", "社交化客户关系管理，客户关系如朋友“亲密无间”\n企业品牌得以塑造，口碑高效传播。")
    };
    /**
     * Filled by inflatePages in onCreate; the adapter reads it, so it must be filled before the
     * adapter is attached.
     */
    private List<View> pages;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The position is the left-hand page and the offset is the fraction scrolled toward
            // the next one. With four items, position 2 at offset 0.3 gives the button alpha 0.3
            // and the indicator alpha 0.7.
            if (arg0 == items.length - 2) {
                enterButton.setVisibility(View.VISIBLE);
                enterButton.setAlpha(arg1);
                indicator.setAlpha( 1 - arg1);
            } else if (arg0 < items.length - 2) {
                // Swiping back to an earlier page restores full opacity, undoing any partial fade
                // left from the cross-fade.
                indicator.setVisibility(View.VISIBLE);
                indicator.setAlpha((float) 1);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Settles the final state once a page is chosen: only the last page (index 3 of four)
            // hides the indicator and shows the button.
            if (arg0 == items.length - 1) {
                indicator.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
            } else {
                enterButton.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
            }
        }

    };

    private MagicIndicator indicator;
    private View enterButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the guide covers the status bar from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        // Must run before setAdapter, since getCount reads pages.
        inflatePages();

        final ViewPager viewPager = findViewById(R.id.viewpager);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        indicator = findViewById(R.id.indicator);

        CircleNavigator a = new CircleNavigator(this);
        // One circle per inflated page, so the indicator and pager counts match.
        a.setCircleCount(pages.size());
        a.setCircleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        a.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {

            @Override
            public void onClick(int i) {
                viewPager.setCurrentItem(i);
            }
        });

        indicator.setNavigator(a);
        // Forwards pager scroll and selection events so the highlighted circle follows swipes.
        ViewPagerHelper.bind(indicator, viewPager);

        enterButton = findViewById(R.id.enter_home);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap before finish cannot start a second activity.
                v.setEnabled(false);
                if (User.getInstance().hasToken()) {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                }
                // Finishing removes the guide from the back stack, so Back does not return to it.
                GuideActivity.this.finish();
                AppSettings.markFirstLaunchComplete();
            }
        });
    }

    private void inflatePages() {
        pages = new ArrayList<>();
        for (GuideItem item : items) {
            // Inflated with no parent, because the pager attaches the view later in
            // instantiateItem.
            View view = getLayoutInflater().inflate(R.layout.layout_guide, null);
            TextView title = view.findViewById(R.id.guide_title);
            ImageView imageView = view.findViewById(R.id.image);
            TextView subtitle = view.findViewById(R.id.guide_subtitle);

            TextView desc = view.findViewById(R.id.guide_desc);

            imageView.setImageResource(item.iconRes);
            title.setText(item.title);
            subtitle.setText(item.subtitle);
            desc.setText(item.desc);

            pages.add(view);
        }
    }

    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view; it stays in pages and is re-added when the user scrolls
            // back.
            container.removeView(pages.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, so the identity check in
            // isViewFromObject matches it.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "title";
        }

    };

    /**
     * Holds one page's image resource and its title, subtitle and description text.
     */
    private class GuideItem {

        int iconRes;
        String title, subtitle, desc;

        public GuideItem(int iconRes, String title, String subtitle, String desc) {
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = subtitle;
            this.desc = desc;
        }
    }
}
