package ice.pilots.html4.swing;

/** A form control that Tab moves the focus to. */
interface Movable
{
}
