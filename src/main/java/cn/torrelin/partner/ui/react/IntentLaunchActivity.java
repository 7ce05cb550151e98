/*
 * Inherits LaunchActivity unchanged, running its launch flow under a separate activity class.
 */
package cn.torrelin.partner.ui.react;

public class IntentLaunchActivity extends LaunchActivity {

}
