package com.velvorix.rdfviewer.poixml.creator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Editor to let a button appear in a column and draw it.
 * 
 */
public class JButtonCellEditor
        extends DefaultCellEditor
        implements
            ActionListener, TableCellEditor, TableCellRenderer
{
    private static final long serialVersionUID = 2242870232414073448L;
    protected JButton button;
    protected DisplayPanel displayPanel;
    
    // for the two types of buttons available.  
    // Used to check what kind of action to carry out.
    protected static final String EDIT = "edit";
    protected static final String DELETE = "remove";
    
    // check which column clicked was in
    // and to check which row the button was clicked in.
    int myColumn = -1;
    /**
     * Render and editor calls for other columns update this field as well as clicks do, so it
     * holds the last row touched, not necessarily the clicked row. actionPerformed re-reads the
     * editing row for that reason.
     */
    int lastClickedRow = -1;
    
    public DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField()); 
    public DefaultTableCellRenderer cellRender = new DefaultTableCellRenderer();
    
    private String action;
    
    /**
     * @param panel
     *            the panel holding the table
     * @param button
     *            the button to display
     * @param column
     *            the index of the column that will display the button
     * @param action
     *            the action command of the button
     * @param icon
     *            the icon of the button; its description is used as tool tip
     */
    public JButtonCellEditor(DisplayPanel panel, JButton button,  
            int column, String action, ImageIcon icon)
    {
        // DefaultCellEditor needs a component to delegate to. The checkbox only satisfies the
        // constructor; the editor actually returns the button.
        super(new JCheckBox());

        this.displayPanel = panel;
        this.button = button;
        this.button.setIcon(icon);
        this.button.setActionCommand(action);
        this.button.addActionListener(this);
        this.button.setBorderPainted(false);
        
        // icon must be non-null, since its description becomes the tool tip.
        this.button.setToolTipText(icon.getDescription());
        
        this.action = action;
        this.myColumn = column;
    }



    /**
     * When editing stops, JTable writes this value back through setValueAt, so the button object
     * ends up stored in the model cell.
     */
    public Object getCellEditorValue()
    {
        return this.button;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Clicks reach the button only while it is the active editor, so the editing row is the
        // row whose button was pressed.
        lastClickedRow = this.displayPanel.getResultJTable().getEditingRow();
        System.out.println("button: " + myColumn +  " of row:  " + lastClickedRow + " clicked.");
        if (this.action.equals(DELETE))
        {
            // remove the row whose button was pushed
            displayPanel.getTableModel().removeRow(lastClickedRow);
        }
    }
   
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
    {
        // column is the view index that JTable passes in, so moving columns changes which one
        // shows the button. The same button instance serves every row.
        if(this.myColumn == column)
        {
            return this.button;
        }// else return a default cell editor for the cell
        else
        {
            
            this.lastClickedRow = row;
        
            return cellEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
            
        }
    }



    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column)

    {

        //if this is the button column render it.
        if(this.myColumn == column)
        {
            
            return this.button;
        }// else return a default cell renderer for the cell
        else
        {
              
            this.lastClickedRow = row;
            
            return cellRender.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            
        }

    }


}
