/*
 * Callback that hands a listener the string passed on an OK button click.
 */
package lordario.interfaces;

public interface IAddLabelDialogListener {
    void OnOkButtonClick(String sMsgFromActivity);
}
