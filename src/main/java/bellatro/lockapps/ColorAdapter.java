/*
 * Feeds a list or grid of color swatches, one per string in the colors array. Each swatch is drawn
 * by tinting the view's background shape with the parsed color. The swatch whose string equals
 * selectedColor also shows an inner marker view.
 */
package bellatro.lockapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import vault.alarmlock.R;

@SuppressLint("NewApi")
public class ColorAdapter extends BaseAdapter {

    private String[] colors;
    private Context context;
    String selectedColor;

    public ColorAdapter(Activity context, String[] colors, String selectedColor) {
        this.context = context;
        this.colors = colors;
        this.selectedColor=selectedColor;
    }

    public ColorAdapter(Context context, String[] colors, String selectedColor) {
        this.context = context;
        this.colors = colors;
        this.selectedColor=selectedColor;
    }


    public int getCount() {
        return colors.length;
    }

    public Object getItem(int position) {
        // The item is the boxed position, not the color string.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.r_item_color,null);
        }

        ImageView iv=(ImageView) convertView.findViewById(R.id.iv1);

        // This is an exact string match: with selectedColor "#00FF00", a position holding
        // "#00ff00" shows no marker. Both branches set visibility because a recycled convertView
        // may still show the marker from another position.
        if(colors[position].equals(selectedColor)){
            convertView.findViewById(R.id.ivInside).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.ivInside).setVisibility(View.GONE);
        }

        // The iv1 background in the layout must be a GradientDrawable or this cast throws, and
        // Color.parseColor throws on a string it cannot parse.
        GradientDrawable bgShape = (GradientDrawable) iv.getBackground();
        bgShape.setColor(Color.parseColor(colors[position]));
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT>=16){
            iv.setBackground(
                    bgShape
            );
        }else{
            iv.setBackgroundDrawable(
                    bgShape
            );
        }

        return convertView;
    }
}
