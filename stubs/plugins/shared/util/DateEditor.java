// Stand-in for the host application's span editor: shows a date spinner's value as a span of
// time, its getTime() in milliseconds, written "<days>d HH:mm:ss", and takes it back typed so.
package plugins.shared.util;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

public class DateEditor extends JSpinner.DefaultEditor {

    public DateEditor(JSpinner spinner) {
        super(spinner);
        JFormattedTextField field = getTextField();
        field.setEditable(true);
        field.setColumns(11);
        field.setFormatterFactory(new DefaultFormatterFactory(new SpanFormatter()));
    }

    private static class SpanFormatter extends JFormattedTextField.AbstractFormatter {
        private static final Pattern SPAN = Pattern.compile("(\\d+)d\\s+(\\d+):(\\d+):(\\d+)");

        @Override
        public Object stringToValue(String text) throws ParseException {
            Matcher m = SPAN.matcher(text.trim());
            if (!m.matches())
                throw new ParseException(text, 0);
            long seconds = ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60
                    + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
            return new Date(seconds * 1000);
        }

        @Override
        public String valueToString(Object value) {
            if (!(value instanceof Date))
                return "";
            long seconds = ((Date) value).getTime() / 1000;
            return String.format("%dd %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        }
    }
}
