package Instruction;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/**
 * One instruction sent to ProgressStatus; type selects what ProgressStatus.ExecuteInstruction does
 */
public class Instruction implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int type, messageNumber, progressValue, showType;
    public String message;
    public Point location;
    public Dimension size;
    public boolean mode;
}
