/*
 * Shows one list of clothes, filled from Constants.itemData by the type passed through
 * newInstance: 0 takes femaleClothes and any other value takes maleClothes. The fragment acts as
 * the adapter's listener. A tap on a clothes row opens ListClothesActivity with that entry's
 * fields. The add-photo row opens PremiumActivity for non-premium users. For premium users it
 * opens GalleryActivity, and the path that comes back is sent on to GenerateClothesActivity.
 */
package com.solmevio.clotheschanger.scences.main.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.data.remote.api.model.ItemClothes
import com.solmevio.clotheschanger.scences.gallery.GalleryActivity
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.list_clothes.ListClothesActivity
import com.solmevio.clotheschanger.scences.main.fragment.adapter.ItemDataAdapter
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.utils.Constants

import kotlin.jvm.JvmStatic

class ClothesFragment : Fragment(), ItemDataAdapter.OnItemDataListener {

    /**
     * Holds the same list instance given to ItemDataAdapter, so indexes from onItemClick point
     * straight into it.
     */
    private lateinit var mClothes: ArrayList<ItemClothes>
    /**
     * Stays 0 when no arguments were set, which selects the female list.
     */
    private var type = 0
    companion object{
        @JvmStatic
        fun newInstance(type: Int): ClothesFragment{
            val fragment = ClothesFragment()
            val bundle = Bundle()
            // Kept in arguments so the type survives the framework re-creating the fragment.
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null){
            type = requireArguments().getInt("type")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clothes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData needs the inflated view, because it finds rvClothes through requireView, so it
        // runs here and not in onCreate.
        initData()
    }

    override fun onItemAddPhotoClick() {
        if (Constants.isPremium){
            val intent = Intent(requireContext(), GalleryActivity::class.java)
            intent.putExtra("is_model", false)
            @Suppress("DEPRECATION")
            startActivityForResult(intent,101)
        } else {
            startActivity(Intent(requireContext(), PremiumActivity::class.java))
        }
    }

    override fun onItemClick(position: Int) {
        // The adapter has already removed the add-photo offset, so position indexes mClothes
        // directly.
        val clothes = mClothes[position]
        val intent = Intent(requireContext(), ListClothesActivity::class.java)
        intent.putExtra("title", clothes.title)
        intent.putExtra("id", clothes.id)
        intent.putExtra("total", clothes.total)
        intent.putExtra("premium", clothes.premium)
        startActivity(intent)
    }

    private fun initData(){
        mClothes = ArrayList()
        // If itemData is null, the list stays empty and only the add-photo row appears.
        Constants.itemData?.let {
            if(type == 0){
                mClothes.addAll(it.femaleClothes)
            } else {
                mClothes.addAll(it.maleClothes)
            }
        }

        val adapter = ItemDataAdapter(mClothes, this)
        val rvClothes = requireView().findViewById<RecyclerView>(R.id.rvClothes)
        rvClothes.adapter = adapter
    }
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and results for any other request code.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK){
            val path = data?.getStringExtra("path_gallery").toString()
            val intent = Intent(requireContext(), GenerateClothesActivity::class.java)
            intent.putExtra("path", path)
            startActivity(intent)
        }
    }
}
