package com.galbevel.EMBAGOLF.Member.widget;

public class WheelView extends android.view.View {
    public WheelView(android.content.Context context) { super(context); }
}
