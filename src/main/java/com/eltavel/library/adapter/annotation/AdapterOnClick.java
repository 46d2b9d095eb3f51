package com.eltavel.library.adapter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置多个点击事件
 * 例如
 *
 * public void convert(LinearViewHolder holder,T t,int poaition){
 *          holder.setText(R.id.btn1,"按钮1")
 *                .setText(R.id.btn2,"按钮2");
 * }
 * 记住一定要声明在方法上
 * 例如
 *
 * @AdapterOnClick({R.id.btn1,R.id.btn2})
 * public void onButtonClick(View view){
 * }
 * R.id.btn1 按钮1的View ID
 * R.id.btn2 按钮2的View ID
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AdapterOnClick {

    /**
     * IDs of the views whose clicks call the annotated method. Runtime retention keeps the IDs
     * readable by reflection.
     */
    int[] value();


}
