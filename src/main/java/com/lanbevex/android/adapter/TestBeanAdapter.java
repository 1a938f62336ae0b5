/*
 * Binds TestBean items to test_adapter_item rows, setting the title from the bean's name and
 * loading one fixed remote image into every row's icon.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.TestBean;
import com.lanbevex.android.utils.ImageDownloadUtils;

public class TestBeanAdapter extends BaseListAdapter<TestBean> {

    public TestBeanAdapter(Activity activity) {
        super(activity, R.layout.test_adapter_item);
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        // Looks up the icon and title views once; bindViewHolder receives this holder back as its
        // Object argument.
        TestBeanHolder holder = new TestBeanHolder();
        holder.icon = (ImageView) view.findViewById(R.id.iv_pic);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        return holder;
    }

    public void resetStateView(View view, TestBean bean) {
    }

    @Override
    protected void bindViewHolder(View view, TestBean bean, int position, Object obj, int viewType) {
        TestBeanHolder holder = (TestBeanHolder) obj;
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null to setText.
        holder.title.setText("" + bean.getName());

        // The image URL does not depend on the bean, so each row requests the same picture.
        ImageDownloadUtils.getInstance().downLoadImage(holder.icon, "http://car1.autoimg.cn/upload/2013/9/22/t_201309221748067904122.jpg");
    }



    /*
     * 测试对象持有者
     */
    class TestBeanHolder {
        public ImageView icon;
        public TextView title;
    }
}
