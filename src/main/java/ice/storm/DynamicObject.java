package ice.storm;

/** Marks the objects that scripts see: documents, nodes, events, the window. */
public interface DynamicObject
{
}
