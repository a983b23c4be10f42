/*
 * Fills one catalog page's grid with at most nine cells. Each cell shows the item's name in the
 * current language, preferring the short name, and its image loaded through Universal Image
 * Loader. Cell heights are set so that three rows fit the height given to the constructor.
 */
package mymap.ge.mymap.fragment.catalog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.AnimateFirstDisplayListener;
import mymap.ge.mymap.util.CustomFontHelper;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;

class CatalogGridAdapter extends BaseAdapter {
    private Context context;
    private List<CatalogItem> catalogsData;
    /**
     * The shared ImageLoader singleton is initialised again with a default configuration each time
     * an adapter is built.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Despite its name, this holds the container size passed in, which CatalogPageFragment sets to
     * the grid's measured height.
     */
    private int screenHeightInPx = 0;

    public CatalogGridAdapter(Context context, List<CatalogItem> catalogsData,int containerSize) {
        this.context = context;
        this.catalogsData = catalogsData;
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.screenHeightInPx = containerSize;
    }

    @Override
    public int getCount() {
        // Capped at nine, so 12 items give 9. CatalogPageFragment already passes at most nine,
        // which matches its page size.
        return catalogsData.size() <= 9 ? catalogsData.size() : 9;
    }

    @Override
    public Object getItem(int position) {
        // Items are not looked up through the adapter. Click handlers use the position to index
        // the page's own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell view is reused, and the layout is inflated only when there is none.
        if(convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.cell_catalog_item, null);
        }

        LinearLayout container = convertView.findViewById(R.id.cell_catalog_item_container);
        CatalogItem item = catalogsData.get(position);
        ImageView image = convertView.findViewById(R.id.cell_catalog_item_image);
        TextView name = convertView.findViewById(R.id.cell_catalog_item_name);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // The action bar height is taken from the theme and stays 0 if the theme does not resolve
        // the attribute.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());



        }
        int contentHeightPx = this.screenHeightInPx-actionBarHeight;
        int contentHeightDp = (int) UIUtils.convertDpToPixel(contentHeightPx,context);
        // This is 15 passed through UIUtils.convertDpToPixel. If that gives 30 px, a 900 px grid
        // gets cells of 900/3 - 30 = 270 px.
        int paddings = (int) UIUtils.convertDpToPixel(15,this.context);
        // Three rows of cells fill the grid's height
        container.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, this.screenHeightInPx/3-paddings));

        name.setTypeface(CustomFontHelper.getCustomFont("archyedt-bold.otf", context));
        // Only these three language codes set the cell's text.
        switch (Settings.getCurrentLanguage()) {
            case "en_US":
                // The short name is used when it exists and has this translation. Otherwise the
                // full name in the same language is used.
                if(item.getShortName()!=null && item.getShortName().getEn()!=null) {
                    name.setText(item.getShortName().getEn());
                }
                else {
                    name.setText(item.getName().getEn());
                }
                break;
            case "ru":
                if(item.getShortName()!=null && item.getShortName().getRu()!=null) {
                    name.setText(item.getShortName().getRu());
                }
                else {
                    name.setText(item.getName().getRu());
                }
                break;
            case "ka":
                if(item.getShortName()!=null && item.getShortName().getGe()!=null) {
                    name.setText(item.getShortName().getGe());
                }
                else {
                    name.setText(item.getName().getGe());
                }
                break;
        }
        // The image is loaded by its URL string with HomeActivity's display options. When there is
        // no image, the image view is left untouched.
        if (item.getImage() != null) {
            imageLoader.displayImage(item.getImage().toString(), image, HomeActivity.getImageDisplayerOptions(0), new AnimateFirstDisplayListener());


        }

        return convertView;
    }


}
