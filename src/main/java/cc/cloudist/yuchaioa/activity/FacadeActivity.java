/*
 * Declares an activity that adds nothing to what it inherits from BaseActivity.
 */
package cc.cloudist.yuchaioa.activity;

public class FacadeActivity extends BaseActivity {
}
