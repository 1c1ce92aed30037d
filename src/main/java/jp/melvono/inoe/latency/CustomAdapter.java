/*
 * Binds each row's string map into TextViews for a list and hides any field whose value is null or
 * empty. It can optionally tint rows in alternating colours, then hands the row to an overridable
 * hook. getView builds a ViewHolder that maps each from-key to its TextView. It stores the holder
 * as the view's tag, so a recycled row reuses the lookups instead of searching the view again.
 */
package jp.melvono.inoe.latency;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各リストの表示切り替えをおこなう
 */
public class CustomAdapter extends SimpleAdapter{
    private LayoutInflater inflater;
    private Context mContext;
    private int mResource;
    
    //getView()中に必要な情報
    private String[] mFrom;
    private int[] mTo;

    // コンストラクタ
    public CustomAdapter(Context context, List<Map<String, String>> range_data,
            int itemLayout, String[] from, int[] to){

        // The superclass keeps range_data, which is what getItem returns for each position later.
        super(context, range_data, itemLayout, from, to);
        mContext = context;
        mResource = itemLayout;
        mFrom = from;
        mTo = to;
    }

    // getViewをオーバーライド！
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        
        /* viewの生成 */
        if (view == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mResource, null);
        }else{
            // A recycled row already carries the holder set on its first bind, so the field search
            // below is skipped.
            holder = (ViewHolder) view.getTag();
        }
        
        /* フィールドのマップ構築 */
        if (holder == null){
            holder = new ViewHolder();
            holder.fieldMap = new HashMap<String, TextView>();
            
            // フィールド構築
            for(int i=0;i<mFrom.length;i++){
                // Pairs keys and view IDs by index, so from and to must be the same length.
                holder.fieldMap.put(mFrom[i], (TextView) view.findViewById(mTo[i]));
            }
            view.setTag(holder);
        }
        
        /* 要素取得 */
        Map<String, String> data = (Map<String, String>) getItem(position);

        /* 各文字列をセット */
        for(int i=0;i<mFrom.length;i++){
            // 文字列が入ってれば代入
            if(data.get(mFrom[i]) != null && !"".equals(data.get(mFrom[i]))) {
                // A recycled row may have had this field hidden for an earlier item, so visibility
                // is restored before setting text.
                holder.fieldMap.get(mFrom[i]).setVisibility(View.VISIBLE);
                holder.fieldMap.get(mFrom[i]).setText(data.get(mFrom[i]));
            // なければ非表示
            }else{
                holder.fieldMap.get(mFrom[i]).setVisibility(View.GONE);
            }
        }
        
        // 縞模様表示 
        if(isStripe == true) {
            // Even positions such as 0 and 2 get the first colour, odd positions such as 1 and 3
            // the second.
            if(position % 2 == 0){
                // 偶数行
                view.setBackgroundColor(Color.parseColor("#050000ff"));
            } else {
                // 奇数行
                view.setBackgroundColor(Color.parseColor("#220000ff"));
            }
        }

        //カスタム動作
        Custom(view, position, data, holder);
        return view;
    }

    /**
     * Striping is off by default and is only read while rows are bound.
     */
    public boolean isStripe=false;
    public boolean isAnimation=true;
    /**
     * Runs after text, visibility and stripe are applied, so an override can change any of them.
     */
    public void Custom(View  view, int position, Map<String, String> data, ViewHolder holder) {
    }

    /**
     * ViewHolder　フィールドの要素
     */
    public static class ViewHolder{
        Map<String, TextView> fieldMap;
    }
}
