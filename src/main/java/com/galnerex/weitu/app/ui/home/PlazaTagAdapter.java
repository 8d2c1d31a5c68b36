/*
 * Shows a String array as a list of single-TextView rows. Each row with a non-empty tag shows that
 * text and pops a toast when tapped. getView reuses recycled rows through a holder stored in the
 * view's tag. getItem and getItemId return no per-row data; callers read the tags only through the
 * array.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;

public class PlazaTagAdapter extends BaseAdapter {
    private String[] tags;
    private Context mContext;

    public PlazaTagAdapter(Context mContext,String[] tags){
        // Keeps the array passed in rather than a copy, so later changes to its elements appear
        // the next time a row is drawn.
        this.tags=tags;
        this.mContext=mContext;
    }

                @Override
                public int getCount() {
                    // One row per array slot, empty slots included; for example, three tags give
                    // three rows.
                    return tags.length;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewtagHolder viewtagHolder;
                    // A new row is inflated once and its TextView is cached in the holder; a
                    // recycled row gets its holder back from the tag and skips the lookup.
                    if (convertView==null){
                        viewtagHolder=new ViewtagHolder();
                        convertView=View.inflate(mContext, R.layout.plaza_tag_adapter,null);
                        viewtagHolder.item_tag=(TextView)convertView.findViewById(R.id.item_tag);
                        convertView.setTag(viewtagHolder);
                    }else{
                        viewtagHolder=(ViewtagHolder)convertView.getTag();
                    }
                    // A null or empty tag clears the text and listener, so a recycled row shows
                    // nothing from its previous tag.
                    if (!TextUtils.isEmpty(tags[position])){
                        viewtagHolder.item_tag.setText(tags[position]);
                        viewtagHolder.item_tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the same fixed text whichever tag was tapped.
                                Toast.makeText(mContext, "click", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        viewtagHolder.item_tag.setText("");
                        viewtagHolder.item_tag.setOnClickListener(null);
                    }
                    return convertView;
                }

                class ViewtagHolder{
                    TextView item_tag;
                }
}
