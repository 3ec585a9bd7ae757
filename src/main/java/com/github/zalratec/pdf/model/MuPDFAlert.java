package com.github.zalratec.pdf.model;

/**
 * An alert raised by the document's JavaScript (app.alert). The reader shows it and sets
 * buttonPressed before handing it back with MuPDFCore.replyToAlert.
 */
public class MuPDFAlert {
    /**
     * The order follows app.alert's nType: 0 Ok, 1 OkCancel, 2 YesNo, 3 YesNoCancel.
     */
    public enum ButtonGroupType {
        Ok, OkCancel, YesNo, YesNoCancel
    }

    /**
     * The ordinal is the value app.alert returns: 1 Ok, 2 Cancel, 3 No, 4 Yes (0 when dismissed).
     */
    public enum ButtonPressed {
        None, Ok, Cancel, No, Yes
    }

    public final String message;
    public final String title;
    public final ButtonGroupType buttonGroupType;
    /**
     * Starts as None. raiseAlert returns its ordinal, so an alert that gets no answer reports 0.
     */
    public ButtonPressed buttonPressed = ButtonPressed.None;

    /**
     * Package-private, so only the model package creates alerts.
     */
    MuPDFAlert(String message, String title, ButtonGroupType buttonGroupType) {
        this.message = message;
        this.title = title;
        this.buttonGroupType = buttonGroupType;
    }
}
