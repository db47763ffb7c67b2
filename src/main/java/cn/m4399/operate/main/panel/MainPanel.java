/*
 * An empty class with no fields or methods of its own.
 */
package cn.m4399.operate.main.panel;

public class MainPanel {
}
