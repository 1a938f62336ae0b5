/*
 * Shows a read-only, scrollable list of steps for building a custom running trace. The intent
 * extra "type" picks one of two texts: "map" gives 13 steps for placing points by long-pressing
 * along roads, and any other value gives 9 steps for drawing freehand on a locked map. The text is
 * built in initView and set on the TextView in one call.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.context.activity.BaseActivity;

public class CustomTraceInstructionActivity extends BaseActivity {
    private static final String TAG = "ChuangYiPaoBu-" + CustomTraceInstructionActivity.class.getSimpleName();
    /**
     * Starts as an empty string but is replaced in initView by the intent extra, so the launching
     * intent must carry "type".
     */
    private String type = "";
    private TextView et_custom_trace_instruction;

    public CustomTraceInstructionActivity() {
        // The layout id is set in the constructor, so it is in place before any lifecycle method
        // of the base class runs.
        layoutId = R.layout.activity_custom_trace_instruction;
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText("操作说明");

        type = getIntent().getStringExtra("type");
        et_custom_trace_instruction = (TextView) findViewById(R.id.et_custom_trace_instruction);
        // ScrollingMovementMethod lets the TextView scroll its long text by touch; the anonymous
        // subclass overrides nothing.
        et_custom_trace_instruction.setMovementMethod(new ScrollingMovementMethod() {
        });
        String text = "";
        // Only the exact string "map" selects the road-point steps; any other non-null value, such
        // as "field", falls to the drawing steps.
        if (type.equals("map")) {
            text = "1、【选择起点】\n移动或缩放地图至起点所在交叉路口处，长按地图屏幕确定起点位置；\n\n";
            text += "2、【选择途经点】\n移动地图，在下一点所在道路上长按地图屏幕，确定下一点位置；\n\n";
            text += "3、【继续选择途经点】\n不断重复步骤2，直到完成整条连续轨迹；\n\n";
            text += "4、【修改轨迹点位置】\n长按刚刚添加的途经点，待图标弹起后移动图标至新的位置（只有最新加入的轨迹点可以修改位置）；\n\n";
            text += "5、【撤销轨迹点】\n点击页面下方左起第一个\"撤销\"按钮，可以删除最新加入的途经点；\n\n";
            text += "6、【添加分段轨迹】\n点击页面下方左起第二个\"暂停\"按钮，再长按地图屏幕后就会添加新的分段轨迹；\n\n";
            text += "7、【生成轨迹】\n点击页面下方左起第三个\"生成轨迹\"按钮，可以生成与实际路况匹配的轨迹路线。（点击后，按钮文字显示为\"恢复\"，并且右上角出现\"保存\"按钮）；\n\n";
            text += "8、【旋转轨迹图形】\n点击页面下方最右侧\"旋转\"按钮，可以对地图做顺时针旋转，以便图形显示更自然；\n\n";
            text += "9、【生成轨迹后重新修改】\n点击\"恢复\"按钮，轨迹会从生成状态返回到编辑状态，可以重新进行添加、修改、删除等操作；\n\n";
            text += "10、【保存自定义轨迹】\n生成轨迹后，点击右上角\"保存\"按钮，会进入到保存轨迹操作流程；\n\n";
            text += "11、【截图并保存】\n对自动生成的轨迹截图进行裁剪，确定后输入轨迹名称、备注信息并提交；\n\n";
            text += "12、【替换自动生成的截图】\n如果不喜欢自动生成的截图，可以点击保存页面里的缩略图，删除后重新添加自己的图片；\n\n";
            text += "13、【查看自定义轨迹】\n在 \"我\"->\"路跑自定义\" 列表页里查看所有自定义轨迹；\n\n";
        } else {
            text = "1、【选择场地】\n移动或缩放地图至合适的场地（操场或没有任何建筑物的空地），尽可能让操场或空地充满整个地图屏幕；\n\n";
            text += "2、【开始画图】\n点击屏幕下方左起第一个\"开始画图\"按钮，将会锁定地图屏幕（锁定后不能用手指移动或缩放地图，但可以通过\"+\"、\"-\"按钮缩放，点击后按钮文字显示为\"解除锁屏\"）。锁定后可以用手指在地图屏幕上滑动，画出各种图形轨迹；\n\n";
            text += "3、【解除锁屏】\n解除锁定后，可以用手指移动或缩放地图。（点击后，按钮文字显示为\"继续画图\"）；\n\n";
            text += "4、【撤销轨迹】\n点击页面下方左起第二个\"撤销\"按钮，可以删除最新绘制的一段轨迹路线；\n\n";
            text += "5、【旋转轨迹图形】\n点击页面下方最右侧的\"旋转\"按钮，可以对地图做顺时针旋转，以便图形显示更自然；\n\n";
            text += "6、【保存自定义轨迹】\n点击右上角\"保存\"按钮，会进入到保存轨迹操作流程；\n\n";
            text += "7、【截图并保存】\n对自动生成的轨迹截图进行裁剪，确定后输入轨迹名称、备注信息并提交；\n\n";
            text += "8、【替换自动生成的截图】\n如果不喜欢自动生成的截图，可以点击保存页面里的缩略图，删除后重新添加自己的图片；\n\n";
            text += "9、【查看自定义轨迹】\n在 \"我\"->\"场地跑自定义\" 列表页里查看所有自定义轨迹；\n\n";
        }
        // The whole text is assembled first and then set once, so the view is updated a single
        // time.
        et_custom_trace_instruction.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the one that
        // first started the activity.
        setIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar is white again each time the screen returns to
        // the front.
        setStatusBarColor2(Color.WHITE);
    }

}
