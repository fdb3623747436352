/*
 * Supplies one ViewPager page per OnBoardingObject constant, in the enum's declaration order, each
 * page inflating that constant's layout and taking its title from that constant's string resource.
 * The inflated view is added to the pager and also returned as the page key, so isViewFromObject
 * compares it by identity and destroyItem removes that same view.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import lordario.enumerators.OnBoardingObject;

public class OnBoardingCustomAdapter extends PagerAdapter {

	private Context mContext;

	public OnBoardingCustomAdapter(Context context) {
		this.mContext = context;
	}



	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		OnBoardingObject onBoardingObject = OnBoardingObject.values()[position];
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with attachToRoot false so that the addView call below is the single point
		// where the page joins the pager.
		ViewGroup layout = (ViewGroup) inflater.inflate(onBoardingObject.getLayoutResID(), collection, false);
		collection.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return OnBoardingObject.values().length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		OnBoardingObject customPagerEnum = OnBoardingObject.values()[position];
		return mContext.getString(customPagerEnum.getTitleResID());
	}
}
