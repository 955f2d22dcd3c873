package com.garsadex.sdk.utils.dialog;

/**
 * Class: IDialog
 * Description: IDialog:用来管理弹出窗口
 */
public interface IDialog
{

    void showIDialog();

    void dismiss();

    /**
     * Chooses the DialogManager queue; a higher weight() replaces a lower one, and on a tie the
     * shown dialog stays.
     */
    DialogWeight getWeight();

}
