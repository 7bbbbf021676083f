package modulegrid

/**
 * Made when a grid row's view is built (ModuleContentGridAdapter); it holds nothing the row reads.
 */
class ContentGridComponent
